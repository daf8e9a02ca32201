package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Context
import android.util.AttributeSet

/**
 * Reads one custom XML attribute of a view by its index in the styleable.
 */
interface Attributeable {
    /**
     * Null when the attribute is not set.
     */
    fun getString(context: Context, attrs: AttributeSet, styleable: IntArray, index: Int): String? {
        // The TypedArray is pooled, so recycling it in finally returns it even when the read
        // throws.
        val array = context.obtainStyledAttributes(attrs, styleable)
        try {
            return array.getString(index)
        } finally {
            array.recycle()
        }
    }

    /**
     * 0 when the attribute is not set.
     */
    fun getInt(context: Context, attrs: AttributeSet, styleable: IntArray, index: Int): Int {
        val array = context.obtainStyledAttributes(attrs, styleable)
        try {
            // An unset attribute and one set to 0 read the same.
            return array.getInt(index, 0)
        } finally {
            array.recycle()
        }
    }
}
