package com.fenlevan.scorpionapp.ui.util.extensions

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * True shows the view, false makes it gone.
 */
fun View.setVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * INVISIBLE and GONE both count as not visible.
 */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Property form of isVisible and setVisible.
 */
var View.visible: Boolean
    get() = isVisible()
    /**
     * The JVM name differs so the setter's signature does not clash with the setVisible extension
     * above.
     */
    @JvmName("setVisibleValue") set(value) = setVisible(value)

/**
 * Calls [listener] once, as soon as the view has been laid out with a non-zero size.
 */
fun View.setOnViewDrawnListener(listener: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout passes that still report a zero width or height are skipped and the listener
            // stays registered.
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Removed before calling the listener, so a layout pass the listener itself
                // triggers cannot call it a second time.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener()
            }
        }
    })
}

/**
 * Give the view a rounded background with a thin border; both colours are colour values.
 */
fun View.addBorder(backgroundColor: Int, borderColor: Int) {
    val gradientDrawable = GradientDrawable().apply {
        setColor(backgroundColor)
        // Corner radius of 5 and stroke of 1 are in dp, so they keep the same physical size on
        // every screen density.
        cornerRadius = 5.toPx().toFloat()
        setStroke(1.toPx(), borderColor)
    }
    background = gradientDrawable
}

/**
 * Make view fill horizontally.
 */
fun View.setFillHorizontal() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
}

/**
 * Make view fill its parent.
 */
fun View.setFillParent() {
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
}

/**
 * Set the height layout param, creating wrap-content params if the view has none.
 */
fun View.setHeight(height: Int) {
    // A view with no params gets LinearLayout params, which a parent of another kind converts when
    // the view is added.
    val lp = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.height = height
    // Reassigning the params makes the view request a new layout; changing the field alone would
    // not.
    layoutParams = lp
}

/**
 * Same rules as setHeight: missing params become wrap-content params, and reassigning requests a
 * layout.
 */
private fun View.setWidth(width: Int) {
    val lp = layoutParams ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lp.width = width
    layoutParams = lp
}

/**
 * Top edge on screen, in pixels; only meaningful once the view has been laid out.
 */
val View.absoluteTop: Int
    get() = IntArray(2).also { getLocationOnScreen(it) }[1]

/**
 * Bottom edge on screen, in pixels; only meaningful once the view has been laid out.
 */
val View.absoluteBottom: Int
    get() = absoluteTop + height

/**
 * Height of the on-screen navigation buttons below the app's window; 0 when there are none or the
 * view is not in an activity.
 */
fun View.getSoftButtonsBarHeight(): Int = context.activity?.let { it.realScreenHeight - it.screenHeight }?.coerceAtLeast(0) ?: 0

/**
 * Tints the image with a colour value.
 */
fun ImageView.tint(color: Int) {
    // SRC_IN keeps the image's alpha and replaces its colours, so the shape is drawn in the given
    // colour.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Shows the image at [url], downloaded on a background thread; a null or empty url, or a failed
 * download, leaves the current image.
 */
fun ImageView.load(url: String?) {
    // Returns before any thread is started when there is nothing to load.
    if (url.isNullOrEmpty()) return
    // The download runs off the calling thread, because Android forbids network access on the main
    // thread.
    thread {
        val bitmap = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Connecting and reading each give up after 15 s.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // decodeStream gives null for data that is not an image, which also leaves the
                // current image in place.
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                // In finally, so the connection is released on failure as well.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w("ImageView.load", "Could not load $url", e)
            null
        }
        // setImageBitmap must run on the UI thread, so it is posted to the view.
        bitmap?.let { post { setImageBitmap(it) } }
    }
}

/**
 * Calls [listener] with the soft keyboard's height in pixels each time the keyboard opens or
 * changes size.
 */
fun View.getKeyboardSize(listener: (Int) -> Unit) {
    setOnKeyboardOpenedListener { opened, size ->
        if (opened) listener(size)
    }
}

/**
 * Calls [listener] when the soft keyboard opens, closes or changes size, with its height in pixels
 * (0 when closed). The keyboard counts as open when it covers more than 15% of the window.
 */
fun View.setOnKeyboardOpenedListener(listener: (opened: Boolean, size: Int) -> Unit) {
    // Starts at 0 (closed), so nothing is reported until the keyboard first opens.
    var lastSize = 0
    viewTreeObserver.addOnGlobalLayoutListener {
        val visibleFrame = Rect()
        getWindowVisibleDisplayFrame(visibleFrame)
        val windowHeight = rootView.height
        // Part of the window below the visible frame. For example, a 2000 px root with a visible
        // bottom at 1200 px gives 800.
        val covered = windowHeight - visibleFrame.bottom
        // 800 of 2000 is 40%, so the keyboard counts as open. A 200 px gap, 10%, gives 0 and
        // counts as closed.
        val size = if (covered > windowHeight * 0.15) covered else 0
        // Only changes are reported, because global layout fires on every layout pass.
        if (size != lastSize) {
            lastSize = size
            listener(size > 0, size)
        }
    }
}

// Java-style getter names that callers use for the properties above.
@JvmName("absoluteTopOf")
fun View.getAbsoluteTop(): Int = absoluteTop

@JvmName("absoluteBottomOf")
fun View.getAbsoluteBottom(): Int = absoluteBottom
