/*
 * Holder whose selected setter calls selectionChanged on every assignment, even when the value is
 * unchanged.
 */
package com.fenlevan.recyklerview

import android.view.View

abstract class SelectableGenericViewHolder<T>(override val view: View) : GenericViewHolder<T>(view) {

    var selected: Boolean = false
        set(value) {
            field = value
            selectionChanged(value)
        }

    abstract fun selectionChanged(selected: Boolean)
}
