/*
 * Draws marker bitmaps with a speed value printed on them. paintCarMarker stacks a speed badge
 * above the vehicle-type icon, and paintSpeedMarker draws the badge alone. Both finish in
 * paintText, which writes the converted speed or "M", rotated against the bearing. Subclasses
 * rotate the finished marker by bearing minus 90, and the text rotation cancels that out.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.util.extensions.color

open class CustomMapMarker {
    companion object {
        /**
         * Requires vehicle.position to be non-null. The result is as wide as the vehicle icon and
         * as tall as badge plus icon, with the badge on top.
         */
        @JvmStatic
        protected fun paintCarMarker(context: Context, vehicle: Vehicle): Bitmap {
            val position = vehicle.position!!
            val bitmap = when(vehicle.type) {
                Vehicle.VehicleType.BIKE -> BitmapBuilder.getBikeBitmap(context)
                Vehicle.VehicleType.VAN -> BitmapBuilder.getVanBitmap(context)
                Vehicle.VehicleType.HGV -> BitmapBuilder.getHGVBitmap(context)
                else -> BitmapBuilder.getCarBitmap(context)
            }

            // The blue badge is used only for a negative speed while the status is IGNITION.
            val speedBitmap =
                    if (position.speed < 0 && position.getStatus() == VehiclePosition.VehicleStatus.IGNITION)
                        BitmapBuilder.getSpeedBlueBitmap(context)
                    else BitmapBuilder.getSpeedBitmap(context)

            val tempBitmap = Bitmap.createBitmap(
                    bitmap.width, bitmap.height + speedBitmap.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(tempBitmap)

            // Centres the badge horizontally: a 60 px icon and a 40 px badge give an offset of 10.
            // A badge wider than the icon gives a negative offset and is clipped on both sides.
            val leftOffSet = ((bitmap.width - speedBitmap.width) / 2).toFloat()
            canvas.drawBitmap(speedBitmap, leftOffSet, 0f, null)

            canvas.drawBitmap(bitmap, 0f, speedBitmap.height.toFloat(), null)

            // With showSpeed off the badge shows "M"; otherwise toInt drops any fraction of the
            // converted speed.
            val speed =
                if (Injector.instance.settings.showSpeed) UnitsUtils.convert(position.speed).toInt().toString()
                else "M"

            // With that 40 px badge at 30 px tall, text is centred and rotated about (23, 15), and
            // the 0.4 factor gives 12 px text.
            val origin = Point((speedBitmap.width / 3 + leftOffSet).toInt(), speedBitmap.height / 2)
            val anchor = Point(origin.x, speedBitmap.height / 2)
            paintText(canvas, context, speed, position.bearing, speedBitmap.height * 0.4f, origin, anchor)
            return tempBitmap
        }

        @JvmStatic
        protected fun paintSpeedMarker(context: Context, position: VehiclePosition): Bitmap {

            val bitmap = BitmapBuilder.getSpeedBitmap(context)
            val tempBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(tempBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            val speed =
                    if (Injector.instance.settings.showSpeed) UnitsUtils.convert(position.speed).toInt().toString()
                    else "M"

            val origin = Point(bitmap.width / 3, bitmap.height / 2)
            val anchor = Point(origin.x, bitmap.height / 2)

            paintText(canvas, context, speed, position.bearing, bitmap.height * 0.4f, origin, anchor)
            return tempBitmap
        }

        /**
         * Leaves the canvas rotated, which is harmless because drawing the text is the last step
         * on each canvas. For a bearing of 180 the canvas turns by -90 while the marker turns by
         * 90.
         */
        private fun paintText(canvas: Canvas, context: Context, value: String, bearing: Int,
                              size: Float, origin: Point, anchor: Point) {
            val paint = Paint()
            paint.textAlign = Paint.Align.CENTER
            paint.typeface = Typeface.createFromAsset(context.assets, "fonts/SF-Pro-Text-Bold.otf")
            paint.textSize = size
            paint.color = R.color.md_black_1000.color

            // Counter-rotate the text so it stays upright on the rotated marker
            canvas.rotate(-(bearing - 90) * 1f, anchor.x.toFloat(), anchor.y.toFloat())

            // Vertically centre the text on the origin
            var yPosition = origin.y - ((paint.descent() + paint.ascent()) / 2)

            canvas.drawText(value, origin.x.toFloat(), yPosition, paint)
        }
    }
}
