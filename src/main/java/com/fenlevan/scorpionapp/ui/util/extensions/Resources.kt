package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.fenlevan.scorpionapp.ui.Injector

/*
 * Resource ids resolved through the injected context, so they work anywhere after App has started.
 */

/**
 * Colour value of a colour resource id.
 */
val Int.color: Int
    get() = ContextCompat.getColor(Injector.instance.context, this)

/**
 * Text of a string resource id.
 */
val Int.text: String
    get() = Injector.instance.context.getString(this)

/**
 * Drawable of a drawable resource id; throws for an id that is not one.
 */
val Int.drawable: Drawable
    get() = ContextCompat.getDrawable(Injector.instance.context, this)!!

/**
 * Dimension resource id in pixels.
 */
val Int.dimen: Float
    get() = Injector.instance.context.resources.getDimension(this)

/**
 * Converts dp to whole pixels with the screen density.
 */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts pixels to whole dp with the screen density.
 */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts pixels to dp with this context's density.
 */
fun Context.pxTodp(px: Int): Float = px / resources.displayMetrics.density

/**
 * True for a colour value whose luminance is above one half, i.e. one that needs dark text.
 */
fun Int.isLightColor(): Boolean = ColorUtils.calculateLuminance(this) > 0.5

/**
 * Tints a mutable copy of the drawable with a colour value and returns it.
 */
fun Drawable.tint(color: Int): Drawable {
    // mutate first, so the tint does not spread to other drawables sharing this resource's state.
    val wrapped = DrawableCompat.wrap(mutate())
    DrawableCompat.setTint(wrapped, color)
    return wrapped
}

// Java-style names that callers use for the properties above, on the id or with the id as argument.
@JvmName("colorOf")
fun Int.getColor(): Int = color

/**
 * JVM names keep these apart from the property getters and from each other, as all compile to
 * static methods with the same int parameter.
 */
@JvmName("colorOfId")
fun getColor(id: Int): Int = id.color

/**
 * Separate JVM name to avoid a clash with the text getter.
 */
@JvmName("textOf")
fun Int.getText(): String = text

/**
 * Separate JVM name to avoid a clash with the extension above.
 */
@JvmName("textOfId")
fun getText(id: Int): String = id.text

/**
 * Separate JVM name to avoid a clash with the drawable getter.
 */
@JvmName("drawableOfId")
fun getDrawable(id: Int): Drawable = id.drawable

/**
 * Separate JVM name to avoid a clash with the dimen getter.
 */
@JvmName("dimenOfId")
fun getDimen(id: Int): Float = id.dimen
