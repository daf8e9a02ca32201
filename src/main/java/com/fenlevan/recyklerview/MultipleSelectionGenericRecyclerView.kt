/*
 * Keeps a set of selected items across recycled holders: binding restores each holder's selected
 * flag from selectedItems, and a click toggles membership and reports the list.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class MultipleSelectionGenericRecyclerView : GenericRecyclerView {
    /**
     * Holds items, not positions; membership uses equals, so equal items share one selection
     * state.
     */
    private val selectedItems: MutableList<Any> = mutableListOf()
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun <T> setAdapter(itemLayoutId: Int, viewHolder: (view: View) -> SelectableGenericViewHolder<T>, onSelectionChanged: ((options: List<T>) -> Unit)?) {
        val adapter = GenericRecyclerViewAdapter(itemLayoutId, viewHolder) { holder, position ->
            Log.e("ERROR", "Binding ${holder.item}")
            holder.item = getItem(position)
            // A recycled holder shows whether its new item is selected.
            holder.selected = selectedItems.contains(holder.item!!)
            holder.view.setOnClickListener {
                // Membership is toggled before selected is flipped, which keeps the list and the
                // flag in step.
                if(holder.selected) selectedItems.remove(holder.item!!)
                else selectedItems.add(holder.item!!)
                holder.selected = !holder.selected
                // The callback gets selectedItems itself, which later clicks keep changing.
                @Suppress("UNCHECKED_CAST")
                onSelectionChanged?.invoke(selectedItems as List<T>)
            }
        }
        setAdapter(adapter)
    }
}
