package com.fenlevan.scorpionapp.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import java.util.Random

/**
 * Utility class for icons
 */
object ImageUtils {
    /**
     * Looks up the drawable by name in the app's own package and scales it to exactly width by
     * height, without filtering.
     */
    fun resizeIcon(context: Context, iconName: String, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.resources, context.resources.getIdentifier(iconName, "drawable", context.packageName)),
                width,
                height,
                false)
    }

    /**
     * Paints the bitmap over itself with a MULTIPLY color filter and returns the same object. The
     * input is changed in place, so it must be mutable.
     */
    fun coloriseMapIcon(bitmap: Bitmap, color: Int): Bitmap {
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        paint.colorFilter = filter
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return bitmap
    }

    /**
     * Each channel is drawn from 0 to 255 and alpha is always fully opaque.
     */
    fun randomColor(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }
}
