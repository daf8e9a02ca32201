/*
 * Lists trackers as rows titled "Unit <id>", adding " - INSTALLED" when the install is complete.
 * Each holder keeps its bound tracker, so a row click passes that tracker to onItemClickListener.
 * updateList swaps in a new backing list and addItem inserts or replaces one entry by MAC address;
 * both redraw every row with notifyDataSetChanged.
 */
package com.melratec.installer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melratec.installer.data.Tracker

class SearchAdapter(
    var list: ArrayList<Tracker> = arrayListOf(),
    var onItemClickListener: (item: Tracker) -> Unit
) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // A holder that has not been bound yet ignores clicks.
                if (tracker != null) {
                    onItemClickListener(tracker!!)
                }
            }
        }

        var tracker: Tracker? = null
            set(value) {
                // Binding null gives the label "Unit null" and leaves the row without a tracker.
                var label = "Unit " + value?.id

                if (value != null) {
                    if (value.installComplete) {
                        label += " - INSTALLED"
                    }
                }

                itemView.findViewById<TextView>(R.id.title).text = label
                field = value
            }
    }

    fun updateList(list: ArrayList<Tracker>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun addItem(item: Tracker) {

        // An item whose MAC is already listed replaces the old entry at the same index, so its row
        // stays in place.
        val existing = list.find { it.macAddress == item.macAddress }

        if (existing != null) {
            this.list[(list.indexOf(existing))] = item
        } else {
            this.list.add(item)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.search_view_holder,
            parent,
            false
        )

        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.tracker = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
