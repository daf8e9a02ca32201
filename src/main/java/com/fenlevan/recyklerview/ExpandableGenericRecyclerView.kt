/*
 * Wires expandable rows into an accordion: each bound holder gets its item and a click listener,
 * and the view tracks at most one expanded holder in expandedItem, so opening one row first
 * animates the previously open row closed.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ExpandableGenericRecyclerView : GenericRecyclerView {
    var expandedItem: ExpandableGenericViewHolder<*>? = null
    constructor(context: Context) : super(context) { }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { }

    fun <T> setAdapter(itemLayoutId: Int, viewHolder: (view: View) -> ExpandableGenericViewHolder<T>) {
        val adapter = GenericRecyclerViewAdapter(itemLayoutId, viewHolder) { holder, position ->
            holder.item = getItem(position)
            holder.view.setOnClickListener {
                // Collapse the previously expanded item before toggling this one
                expandedItem?.let { expanded ->
                    if (expanded != holder) {
                        expanded.animate(false)
                    }
                }
                // This is read before animating: a collapsed holder becomes expandedItem, and
                // clicking the open one clears it.
                expandedItem = if(holder.isCollapsed()) holder else null
                holder.animate(holder.isCollapsed())
            }
        }
        setAdapter(adapter)
    }
}
