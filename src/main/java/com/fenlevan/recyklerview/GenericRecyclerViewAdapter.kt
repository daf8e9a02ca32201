package com.fenlevan.recyklerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates [itemLayoutId] for each row, wraps it with [viewHolder], and hands each bound holder and
 * its position to [onBind]. The rows are the items of the [GenericRecyclerView] it is set on.
 */
class GenericRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
    @LayoutRes private val itemLayoutId: Int,
    private val viewHolder: (view: View) -> VH,
    private val onBind: (holder: VH, position: Int) -> Unit
) : RecyclerView.Adapter<VH>() {
    private var list: GenericRecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Only a GenericRecyclerView supplies rows; on any other RecyclerView the count stays 0.
        list = recyclerView as? GenericRecyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        viewHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The background is set before onBind, so onBind can still override it.
        list?.rowBackground(position)?.let { holder.itemView.setBackgroundColor(it) }
        onBind(holder, position)
    }

    override fun getItemCount(): Int = list?.items?.size ?: 0
}
