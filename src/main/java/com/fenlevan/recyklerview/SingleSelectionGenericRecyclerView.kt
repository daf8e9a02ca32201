/*
 * Keeps at most one list item selected. The selection is remembered as an item, so rebinding a
 * recycled holder restores its highlight. A click toggles that holder and clears the previously
 * selected one. Every change, including deselection, is reported through the optional callback
 * with the item or null.
 */
package com.fenlevan.recyklerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes

class SingleSelectionGenericRecyclerView : GenericRecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var selectedHolder: SelectableGenericViewHolder<*>? = null
    private var selectedItem: Any? = null

    fun <T>setAdapter(@LayoutRes itemLayoutId: Int, viewHolder: (view: View) -> SelectableGenericViewHolder<T>, onSelectionChanged: ((item: T?) -> Unit)?) {
        setAdapter(
            GenericRecyclerViewAdapter(
                itemLayoutId,
                viewHolder,
                onBind = { holder, position ->
                    holder.item = getItem(position)
                    // A recycled holder shows whether its new item is the selected one.
                    holder.selected = holder.item == selectedItem
                    if (holder.selected) selectedHolder = holder
                    holder.view.setOnClickListener {
                        // Clicking the selected holder clears the selection. Clicking another
                        // holder first unselects the old one, so only one shows as selected.
                        selectedHolder = if (holder.selected) {
                            null
                        } else {
                            selectedHolder?.selected = false
                            holder
                        }
                        holder.selected = !holder.selected
                        selectedItem = selectedHolder?.item
                        // The safe cast yields null when nothing is selected, so the callback
                        // receives null on deselection.
                        onSelectionChanged?.invoke((selectedHolder?.item as? T))
                    }
                }
            )
        )
    }
}
