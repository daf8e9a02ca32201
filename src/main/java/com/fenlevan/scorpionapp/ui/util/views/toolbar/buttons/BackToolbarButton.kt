/*
 * Draws a back label as a toolbar image and finishes the hosting activity when it is tapped. The
 * label text is rendered once into a bitmap sized to the text. The base class places that bitmap
 * in a slot that wraps its width and spans the full toolbar height.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.getText
import com.fenlevan.scorpionapp.ui.util.extensions.toPx

class BackToolbarButton(activity: AppCompatActivity) : ToolbarButton(activity) {
    override fun getTag(): String = "backButton"
    override fun onDestroy() {}

    init {
        // The activity passed to the constructor is captured here, so a tap finishes that same
        // activity.
        setOnToolBarButtonClicked {
            activity.finish()
        }
    }
    override fun getDrawable(context: Context): Drawable {
        val text = R.string.login_back.getText()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 15.toPx().toFloat()
        paint.color = ContextCompat.getColor(context, R.color.theme_topbar_icon)
        paint.typeface = Typeface.createFromAsset(context.assets, "fonts/SF-Pro-Text-Regular.otf")
        paint.textAlign = Paint.Align.LEFT
        val baseline = -paint.ascent() // ascent() is negative
        // The height spans ascent plus descent, so text drawn on the baseline is not clipped.
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. a 42.3 px width becomes
        // 42.
        val image = Bitmap.createBitmap(
            (paint.measureText(text) + 0.5f).toInt(), // round
            (baseline + paint.descent() + 0.5f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(image)
        canvas.drawText(text, 0f, baseline, paint)
        return BitmapDrawable(context.resources, image)
    }

    override fun getSize(toolbarHeight: Int): Size = Size(ViewGroup.LayoutParams.WRAP_CONTENT, toolbarHeight)
}
