package com.fenlevan.scorpionapp.ui.util.views.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.util.extensions.Fadeable

/**
 * List of searchable items showing their titles, filtered by the query a SearchableEditText passes
 * to queryUpdated. A tap reports the item to the item listener; once a selection listener is set the
 * rows are check boxes instead, and each tap toggles the item and reports the whole selection.
 */
class SearchableListView : ListView, Fadeable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var items: List<Searchable> = emptyList()
    private var shownItems: List<Searchable> = emptyList()
    private var query = ""
    /**
     * The selection survives filtering, so items hidden by the query stay selected.
     */
    private val selectedItems = mutableListOf<Searchable>()

    private var onItemSelected: ((Searchable, Int) -> Unit)? = null
    private var onQueryChanged: ((List<Searchable>, String) -> Unit)? = null
    private var onSelectionChanged: ((List<Searchable>, Int) -> Unit)? = null

    private val itemsAdapter = ItemsAdapter()

    init {
        adapter = itemsAdapter
        // position counts shown (filtered) rows, so the item is looked up in shownItems.
        setOnItemClickListener { _, _, position, _ ->
            val item = shownItems[position]
            val selectionListener = onSelectionChanged
            if (selectionListener != null) {
                // remove returns false when the item was not selected, so each tap toggles the
                // item.
                if (!selectedItems.remove(item)) selectedItems.add(item)
                itemsAdapter.notifyDataSetChanged()
                // A copy is passed, so the listener gets a list it cannot use to change the
                // selection.
                selectionListener(selectedItems.toList(), position)
            } else {
                // Plain taps are only reported while no selection listener is set.
                onItemSelected?.invoke(item, position)
            }
        }
    }

    /**
     * Replaces the items, keeping the current query and the selection of items still present. With
     * [horizontalAnimation] the rows slide in from the side.
     */
    fun setItems(items: List<Searchable>, horizontalAnimation: Boolean) {
        this.items = items
        // Matched by equality, so items equal to previously selected ones stay selected.
        selectedItems.retainAll(items)
        shownItems = filter(items, query)
        // Set before notifying, so the new rows animate. Null turns off an animation left from an
        // earlier call.
        layoutAnimation = if (horizontalAnimation) slideInAnimation() else null
        itemsAdapter.notifyDataSetChanged()
        if (horizontalAnimation) scheduleLayoutAnimation()
    }

    /**
     * Shows only the items whose title contains [query], ignoring case, and reports them to the
     * query listener.
     */
    fun queryUpdated(query: String) {
        this.query = query
        shownItems = filter(items, query)
        itemsAdapter.notifyDataSetChanged()
        onQueryChanged?.invoke(shownItems, query)
    }

    /**
     * Called with the tapped item and its position among the shown items.
     */
    fun setSearchableListItemListener(listener: (Searchable, Int) -> Unit) {
        onItemSelected = listener
    }

    /**
     * Called with the shown items and the query after each query change.
     */
    fun setSearchableListQueryListener(listener: (List<Searchable>, String) -> Unit) {
        onQueryChanged = listener
    }

    /**
     * Makes the rows selectable; called with all selected items and the tapped position after each
     * tap.
     */
    fun setSearchableListSelectionListener(listener: (List<Searchable>, Int) -> Unit) {
        onSelectionChanged = listener
        // Rebuilds the rows so they show check boxes.
        itemsAdapter.notifyDataSetChanged()
    }

    /**
     * An empty query shows every item.
     */
    private fun filter(items: List<Searchable>, query: String): List<Searchable> =
        if (query.isEmpty()) items else items.filter { it.searchTitle.contains(query, ignoreCase = true) }

    private fun slideInAnimation(): LayoutAnimationController {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = 300
        // Each row starts 0.1 of the duration (30 ms) after the previous one, so the rows slide in
        // one after another.
        return LayoutAnimationController(animation, 0.1f)
    }

    private inner class ItemsAdapter : BaseAdapter() {
        override fun getCount(): Int = shownItems.size

        override fun getItem(position: Int): Any = shownItems[position]

        override fun getItemId(position: Int): Long = position.toLong()

        // One row type while plain, the other once selectable, so recycled rows always fit.
        override fun getViewTypeCount(): Int = 2

        /**
         * All rows share one type at a time, switching when a selection listener is set.
         */
        override fun getItemViewType(position: Int): Int = if (onSelectionChanged != null) 1 else 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val selectable = onSelectionChanged != null
            // A recycled row has the same view type, so it already uses the matching layout.
            val row = convertView ?: LayoutInflater.from(parent.context).inflate(
                if (selectable) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1,
                parent,
                false
            )
            val item = shownItems[position]
            (row as TextView).text = item.searchTitle
            // Uses equality, the same rule as the toggle.
            if (selectable) (row as CheckedTextView).isChecked = item in selectedItems
            return row
        }
    }
}
