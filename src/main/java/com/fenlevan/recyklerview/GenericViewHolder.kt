/*
 * Base holder whose item setter calls loadView on every assignment, so any item set must be
 * non-null.
 */
package com.fenlevan.recyklerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class GenericViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    open val view: View = view
    var item: T? = null
        set(value) {
            field = value
            loadView(item!!)
        }

    abstract fun loadView(item: T)
}
