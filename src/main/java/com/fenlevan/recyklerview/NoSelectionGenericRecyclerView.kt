/*
 * Binds plain holders and forwards row clicks to an optional callback, without tracking any
 * selection.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View

class NoSelectionGenericRecyclerView : GenericRecyclerView {
    constructor(context: Context) : super(context) { }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { }

    fun <T> setAdapter(itemLayoutId: Int, viewHolder: (view: View) -> GenericViewHolder<T>, onItemClickListener: ((item: T) -> Unit)?) {
        val adapter = GenericRecyclerViewAdapter(itemLayoutId, viewHolder) { holder, position ->
            holder.item = getItem(position)
            // The listener reads holder.item at click time, so a recycled holder reports its
            // current item; with a null callback, clicks do nothing.
            holder.view.setOnClickListener {
                onItemClickListener?.invoke(holder.item!!)
            }
        }
        setAdapter(adapter)
    }
}
