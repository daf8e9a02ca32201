/*
 * Changes a GradientDrawable in place and returns it for chaining. Any other Drawable fails the
 * cast with ClassCastException, and withColor resolves a color resource id through Injector's
 * context.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.ui.Injector

fun Drawable.withStroke(dp: Int, color: Int): Drawable {
    (this as GradientDrawable).setStroke(dp.toPx(), color.getColor())
    return this
}

fun Drawable.withColor(color: Int): Drawable {
    (this as GradientDrawable).setColor(ContextCompat.getColor(Injector.instance.context, color))
    return this
}
