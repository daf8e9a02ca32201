package com.fenlevan.recyklerview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose rows are bound from [items] by a [GenericRecyclerViewAdapter]; subclasses
 * decide what a tap on a row does.
 */
abstract class GenericRecyclerView : RecyclerView {
    private var rows: List<*> = emptyList<Any>()
    val items: List<*> get() = rows
    private var dualBackgroundColor: Int? = null
    private var onScrollWillEnd: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        layoutManager = LinearLayoutManager(context)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // This fires on every downward scroll step while the last row is visible, so the
                // listener can run more than once for the same end.
                if (dy > 0 && last >= items.size - 1) onScrollWillEnd?.invoke()
            }
        })
    }

    /**
     * The cast is unchecked: a wrong T fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getItem(position: Int): T = items[position] as T

    fun setItems(items: List<*>) {
        rows = items
        adapter?.notifyDataSetChanged()
    }

    fun addItems(items: List<*>) {
        val start = rows.size
        // A new list is built, so the rows list held before is never changed. The inserted range
        // starts at the old size, e.g. 20 rows plus 10 new ones gives positions 20 to 29.
        rows = rows + items
        adapter?.notifyItemRangeInserted(start, items.size)
    }

    /** Odd rows get [color], even rows stay clear. */
    fun setDualBackgroundColor(color: Int) {
        dualBackgroundColor = color
        adapter?.notifyDataSetChanged()
    }

    /** Called when the list is scrolled down to its last row, e.g. to load the next page. */
    fun setOnScrollWillEndListener(listener: () -> Unit) {
        onScrollWillEnd = listener
    }

    /**
     * Null when no dual colour is set, and the adapter then leaves the row background alone.
     * Position 0 is even, so the first row stays clear.
     */
    internal fun rowBackground(position: Int): Int? =
        dualBackgroundColor?.let { if (position % 2 == 1) it else Color.TRANSPARENT }
}
