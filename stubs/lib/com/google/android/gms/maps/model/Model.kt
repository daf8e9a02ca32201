// Stand-in for Google Play services maps (com.google.android.gms.maps.model): the real map needs
// the Play services app on a device, which Robolectric lacks. Written from the app's calls only.
// LatLng and LatLngBounds compute for real; markers and circles keep the state they are given.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.GoogleMap

/** A point in degrees: latitude clamped to [-90, 90], longitude wrapped into [-180, 180). */
class LatLng(latitude: Double, longitude: Double) {
    @JvmField val latitude: Double = latitude.coerceIn(-90.0, 90.0)
    @JvmField val longitude: Double = wrapLongitude(longitude)

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"

    internal companion object {
        fun wrapLongitude(lng: Double): Double {
            if (lng >= -180.0 && lng < 180.0) return lng
            val wrapped = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0
            return if (wrapped == 180.0) -180.0 else wrapped
        }
    }
}

/**
 * A latitude/longitude rectangle. When [southwest] has a greater longitude than [northeast] the
 * rectangle crosses the 180th meridian.
 */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    init {
        require(northeast.latitude >= southwest.latitude) {
            "southern latitude exceeds northern latitude (${southwest.latitude} > ${northeast.latitude})"
        }
    }

    /** Middle of the rectangle (midpoint of latitudes, midpoint of the longitude span). */
    val center: LatLng
        get() {
            val lat = (southwest.latitude + northeast.latitude) / 2
            val west = southwest.longitude
            val east = northeast.longitude
            val lng = if (west <= east) (west + east) / 2 else (west + east + 360.0) / 2
            return LatLng(lat, lng)
        }

    fun contains(point: LatLng): Boolean =
        point.latitude >= southwest.latitude && point.latitude <= northeast.latitude &&
            containsLongitude(southwest.longitude, northeast.longitude, point.longitude)

    /** The smallest rectangle holding this one and [point]. */
    fun including(point: LatLng): LatLngBounds {
        val south = minOf(southwest.latitude, point.latitude)
        val north = maxOf(northeast.latitude, point.latitude)
        var west = southwest.longitude
        var east = northeast.longitude
        val lng = point.longitude
        if (!containsLongitude(west, east, lng)) {
            // Grow on the side that needs the smaller step.
            if (eastwardDegrees(lng, west) < eastwardDegrees(east, lng)) west = lng else east = lng
        }
        return LatLngBounds(LatLng(south, west), LatLng(north, east))
    }

    override fun equals(other: Any?): Boolean =
        other is LatLngBounds && other.southwest == southwest && other.northeast == northeast

    override fun hashCode(): Int = 31 * southwest.hashCode() + northeast.hashCode()

    override fun toString(): String = "LatLngBounds{southwest=$southwest, northeast=$northeast}"

    class Builder {
        private var bounds: LatLngBounds? = null

        fun include(point: LatLng): Builder {
            bounds = bounds?.including(point) ?: LatLngBounds(point, point)
            return this
        }

        /** Throws IllegalStateException when no point was included. */
        fun build(): LatLngBounds = checkNotNull(bounds) { "no included points" }
    }

    internal companion object {
        fun containsLongitude(west: Double, east: Double, lng: Double): Boolean =
            if (west <= east) lng in west..east else lng >= west || lng <= east

        /** Degrees travelled going east from [from] to [to], in [0, 360). */
        fun eastwardDegrees(from: Double, to: Double): Double = ((to - from) % 360.0 + 360.0) % 360.0
    }
}

/** Where the camera looks: [target], [zoom] level, [tilt] and [bearing] in degrees. */
class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
) : Parcelable {

    /**
     * Unlike the Maps SDK, this class does not reject a tilt outside 0 to 90 and does not bring
     * bearing into [0, 360).
     */
    override fun describeContents(): Int = 0

    /**
     * The parcel holds five plain values in this order, not the Play services layout, so only this
     * stub's CREATOR can read it back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(target.latitude)
        dest.writeDouble(target.longitude)
        dest.writeFloat(zoom)
        dest.writeFloat(tilt)
        dest.writeFloat(bearing)
    }

    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.zoom == zoom &&
            other.tilt == tilt && other.bearing == bearing

    override fun hashCode(): Int = ((target.hashCode() * 31 + zoom.hashCode()) * 31 + tilt.hashCode()) * 31 + bearing.hashCode()

    override fun toString(): String = "CameraPosition{target=$target, zoom=$zoom, tilt=$tilt, bearing=$bearing}"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraPosition> = object : Parcelable.Creator<CameraPosition> {
            override fun createFromParcel(source: Parcel): CameraPosition {
                val target = LatLng(source.readDouble(), source.readDouble())
                return CameraPosition(target, source.readFloat(), source.readFloat(), source.readFloat())
            }

            override fun newArray(size: Int): Array<CameraPosition?> = arrayOfNulls(size)
        }
    }
}

/** The four corners of the visible part of the map. */
class VisibleRegion(
    @JvmField val nearLeft: LatLng,
    @JvmField val nearRight: LatLng,
    @JvmField val farLeft: LatLng,
    @JvmField val farRight: LatLng
)

/** An image for a marker; [bitmap] is kept so tests can look at it. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /**
     * This works at once here. In Play services it fails until the maps library is initialized.
     */
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}

class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var isFlat: Boolean = false; private set
    var rotation: Float = 0f; private set
    var anchorU: Float = 0.5f; private set
    var anchorV: Float = 1f; private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(title: String?): MarkerOptions = apply { this.title = title }
    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
    fun flat(flat: Boolean): MarkerOptions = apply { isFlat = flat }
    fun rotation(rotation: Float): MarkerOptions = apply { this.rotation = rotation }
    fun anchor(u: Float, v: Float): MarkerOptions = apply { anchorU = u; anchorV = v }
}

/** A marker on a [GoogleMap]; made by [GoogleMap.addMarker]. */
class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = requireNotNull(options.position) { "MarkerOptions needs a position" }
    var title: String? = options.title
    var snippet: String? = options.snippet
    var icon: BitmapDescriptor? = options.icon
    var isFlat: Boolean = options.isFlat
    var rotation: Float = options.rotation
    val anchorU: Float = options.anchorU
    val anchorV: Float = options.anchorV
    var isVisible: Boolean = true
    var alpha: Float = 1f
    var tag: Any? = null

    fun remove() = map.removeMarker(this)
}

class CircleOptions {
    var center: LatLng? = null; private set
    var radius: Double = 0.0; private set
    var strokeColor: Int = 0xFF000000.toInt(); private set
    var fillColor: Int = 0; private set

    fun center(center: LatLng): CircleOptions = apply { this.center = center }
    fun radius(radius: Double): CircleOptions = apply { this.radius = radius }
    fun strokeColor(color: Int): CircleOptions = apply { strokeColor = color }
    fun fillColor(color: Int): CircleOptions = apply { fillColor = color }
}

/** A circle on a [GoogleMap], [radius] in metres; made by [GoogleMap.addCircle]. */
class Circle internal constructor(private val map: GoogleMap, options: CircleOptions) {
    var center: LatLng = requireNotNull(options.center) { "CircleOptions needs a center" }
    var radius: Double = options.radius
        set(value) {
            require(value >= 0) { "radius must be >= 0" }
            field = value
        }
    var strokeColor: Int = options.strokeColor
    var fillColor: Int = options.fillColor
    var isVisible: Boolean = true
    var tag: Any? = null

    fun remove() = map.removeCircle(this)
}
