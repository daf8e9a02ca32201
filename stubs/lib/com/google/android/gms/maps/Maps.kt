// Stand-in for Google Play services maps (com.google.android.gms.maps): the real map renderer runs
// inside the Play services app on a device, which Robolectric lacks. Written from the app's calls
// only. The map draws nothing; it keeps its markers, circles, camera, map type, UI settings and
// listeners so app code runs and tests can read them. The camera and projection use Web Mercator
// math (256 dp world tile at zoom 0), ignoring tilt and bearing.
package com.google.android.gms.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/**
 * A map fragment whose view is an empty FrameLayout. [getMapAsync] posts the callback on the main
 * looper; it runs once this fragment has its view (so a map fragment inflated inside another
 * fragment's onCreateView is ready only after that onCreateView has returned). Every callback gets
 * the same [GoogleMap].
 */
open class SupportMapFragment : Fragment() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pendingCallbacks = mutableListOf<OnMapReadyCallback>()
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (pendingCallbacks.isNotEmpty()) mainHandler.post { deliver() }
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        pendingCallbacks.clear()
        super.onDestroy()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        pendingCallbacks.add(callback)
        mainHandler.post { deliver() }
    }

    private fun deliver() {
        val view = view ?: return // onViewCreated posts again
        val googleMap = map ?: GoogleMap(view.context) { mapSizePx() }.also { map = it }
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        callbacks.forEach { it.onMapReady(googleMap) }
    }

    /** The view's size once laid out, else the screen's (views are often not laid out under Robolectric). */
    private fun mapSizePx(): Pair<Int, Int> {
        val v = view
        if (v != null && v.width > 0 && v.height > 0) return v.width to v.height
        val metrics = (v?.context ?: requireContext()).resources.displayMetrics
        return metrics.widthPixels to metrics.heightPixels
    }
}

/**
 * The map: keeps what it is given. Camera changes apply at once (animateCamera does not animate)
 * and call the camera-move then the camera-idle listener. Tests can read [markers], [circles],
 * [cameraPosition], [mapType], [uiSettings] and the listeners, and click with [performMarkerClick].
 */
class GoogleMap internal constructor(internal val context: Context, private val viewSizePx: () -> Pair<Int, Int>) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map center on the marker. */
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    private val markerList = mutableListOf<Marker>()
    private val circleList = mutableListOf<Circle>()

    /** The markers on the map, oldest first. */
    val markers: List<Marker> get() = markerList.toList()

    /** The circles on the map, oldest first. */
    val circles: List<Circle> get() = circleList.toList()

    var mapType: Int = MAP_TYPE_NORMAL

    var isIndoorEnabled: Boolean = true

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION to be turned on, as on a device. */
    var isMyLocationEnabled: Boolean = false
        set(value) {
            if (value && !hasLocationPermission()) {
                throw SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            }
            field = value
        }

    val uiSettings: UiSettings = UiSettings()

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f)
        private set

    /** Screen/world conversion for the current camera and map size. */
    val projection: Projection
        get() {
            val (w, h) = viewSizePx()
            return Projection(cameraPosition, w, h, density)
        }

    var mapClickListener: OnMapClickListener? = null
        private set
    var markerClickListener: OnMarkerClickListener? = null
        private set
    var cameraIdleListener: OnCameraIdleListener? = null
        private set
    var cameraMoveListener: OnCameraMoveListener? = null
        private set

    internal val density: Float get() = context.resources.displayMetrics.density

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markerList.add(it) }

    fun addCircle(options: CircleOptions): Circle = Circle(this, options).also { circleList.add(it) }

    /** Removes every marker and circle. */
    fun clear() {
        markerList.clear()
        circleList.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        val (w, h) = viewSizePx()
        val next = update.compute(cameraPosition, w, h, density)
        cameraPosition = CameraPosition(next.target, next.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM), next.tilt, next.bearing)
        cameraMoveListener?.onCameraMove()
        cameraIdleListener?.onCameraIdle()
    }

    /** Same as [moveCamera]: the stand-in jumps straight to the end of the animation. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /**
     * A tap on [marker]: calls the marker-click listener and, unless it returns true, centers the
     * camera on the marker. Returns the listener's answer.
     */
    fun performMarkerClick(marker: Marker): Boolean {
        require(marker in markerList) { "marker is not on this map" }
        val handled = markerClickListener?.onMarkerClick(marker) ?: false
        // This only centers the camera; the library also shows the marker's info window.
        if (!handled) moveCamera(CameraUpdateFactory.newLatLng(marker.position))
        return handled
    }

    internal fun removeMarker(marker: Marker) {
        markerList.remove(marker)
    }

    internal fun removeCircle(circle: Circle) {
        circleList.remove(circle)
    }

    private fun hasLocationPermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        internal const val MIN_ZOOM = 2f
        internal const val MAX_ZOOM = 21f
    }
}

class UiSettings internal constructor() {
    var isRotateGesturesEnabled: Boolean = true
    var isMyLocationButtonEnabled: Boolean = true
    var isCompassEnabled: Boolean = true
    var isMapToolbarEnabled: Boolean = true
}

class Projection internal constructor(
    private val camera: CameraPosition,
    private val widthPx: Int,
    private val heightPx: Int,
    private val density: Float
) {
    /** The corners of the map view for the camera (north up, no tilt). */
    val visibleRegion: VisibleRegion
        get() {
            val world = Mercator.worldSizePx(camera.zoom, density)
            val cx = Mercator.x(camera.target.longitude)
            val cy = Mercator.y(camera.target.latitude)
            val halfW = widthPx / 2.0 / world
            val halfH = heightPx / 2.0 / world
            fun corner(dx: Double, dy: Double) =
                LatLng(Mercator.latitude((cy + dy).coerceIn(0.0, 1.0)), Mercator.longitude(cx + dx))
            return VisibleRegion(
                nearLeft = corner(-halfW, halfH),
                nearRight = corner(halfW, halfH),
                farLeft = corner(-halfW, -halfH),
                farRight = corner(halfW, -halfH)
            )
        }
}

/** A camera change, worked out against the current camera and the map size when applied. */
class CameraUpdate internal constructor(
    internal val compute: (current: CameraPosition, widthPx: Int, heightPx: Int, density: Float) -> CameraPosition
)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { _, _, _, _ -> cameraPosition }

    /** Keeps the center, changes the zoom. */
    @JvmStatic
    fun zoomTo(zoom: Float): CameraUpdate =
        CameraUpdate { c, _, _, _ -> CameraPosition(c.target, zoom, c.tilt, c.bearing) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
        CameraUpdate { c, _, _, _ -> CameraPosition(latLng, zoom, c.tilt, c.bearing) }

    /** Used for a click on a marker; keeps the zoom. */
    internal fun newLatLng(latLng: LatLng): CameraUpdate =
        CameraUpdate { c, _, _, _ -> CameraPosition(latLng, c.zoom, c.tilt, c.bearing) }

    /**
     * The largest zoom that shows [bounds] inside a [width] x [height] pixel box less [padding] on
     * every side, centered on the bounds, north up. Throws IllegalStateException when the padding
     * leaves no room.
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int): CameraUpdate =
        CameraUpdate { _, _, _, density -> fitBounds(bounds, width - 2 * padding, height - 2 * padding, density) }

    private fun fitBounds(bounds: LatLngBounds, widthPx: Int, heightPx: Int, density: Float): CameraPosition {
        check(widthPx > 0 && heightPx > 0) { "map size too small after padding: ${widthPx}x$heightPx" }
        val west = bounds.southwest.longitude
        var east = bounds.northeast.longitude
        if (east < west) east += 360.0
        val left = Mercator.x(west)
        val right = Mercator.x(east)
        val top = Mercator.y(bounds.northeast.latitude)
        val bottom = Mercator.y(bounds.southwest.latitude)
        val tile = Mercator.TILE_DP * density
        val zoomX = if (right > left) log2(widthPx / (tile * (right - left))) else Double.POSITIVE_INFINITY
        val zoomY = if (bottom > top) log2(heightPx / (tile * (bottom - top))) else Double.POSITIVE_INFINITY
        val zoom = min(min(zoomX, zoomY), GoogleMap.MAX_ZOOM.toDouble()).toFloat()
        val target = LatLng(Mercator.latitude((top + bottom) / 2), Mercator.longitude((left + right) / 2))
        return CameraPosition(target, zoom, 0f, 0f)
    }
}

/** Web Mercator in world fractions: x and y run 0..1, from 180°W and from the northern edge. */
internal object Mercator {
    const val TILE_DP = 256.0
    private const val MAX_LATITUDE = 85.05112878

    fun worldSizePx(zoom: Float, density: Float): Double = TILE_DP * density * 2.0.pow(zoom.toDouble())

    fun x(longitude: Double): Double = (longitude + 180.0) / 360.0

    fun y(latitude: Double): Double {
        val s = sin(Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE)))
        return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
    }

    fun longitude(x: Double): Double = x * 360.0 - 180.0

    fun latitude(y: Double): Double = Math.toDegrees(2 * atan(exp((0.5 - y) * 2 * PI)) - PI / 2)
}
