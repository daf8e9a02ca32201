/*
 * Hosts the left and right SearchBars together with their edit texts. Clicking a bar opens it and
 * collapses the other one. After the first draw, both bars and edit texts are sized from the
 * screen width. open collapses the other bar if needed, toggles the chosen bar and clears its
 * text. It then either drops focus, or focuses the field, opens the keyboard and notifies the
 * listener. setSearchableList uses requireView, so it must be called after the view is created.
 */
package com.fenlevan.scorpionapp.ui.search.searchbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide.LEFT
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide.RIGHT
import com.fenlevan.scorpionapp.ui.util.extensions.getScreenWidth
import com.fenlevan.scorpionapp.ui.util.extensions.openKeyboard
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView

class SearchTabsFragment : Fragment() {

    /**
     * This is invoked only when the chosen side ends up expanded, never when it collapses.
     */
    private var onSearchSideChangedListener: ((SearchSide) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SearchBar>(R.id.leftBar).setOnClickListener {
            open(LEFT)
        }

        requireView().findViewById<SearchBar>(R.id.rightBar).setOnClickListener {
            open(RIGHT)
        }

        // Example: a screen width of 1080 gives max 918, min (1080 - 918) * 0.75 = 121 and edit
        // texts of 918 * 0.75 = 688.
        view.setOnViewDrawnListener {
            val screenWidth = requireActivity().getScreenWidth()

            val max = (screenWidth * 0.85).toInt()
            val min = ((screenWidth - max) * 0.75).toInt()
            requireView().findViewById<SearchBar>(R.id.leftBar).setSize(maxWidth = max, minWidth = min)
            requireView().findViewById<SearchBar>(R.id.rightBar).setSize(maxWidth = max, minWidth = min)

            val editTextWidth = (max * 0.75).toInt()
            requireView().findViewById<SearchableEditText>(R.id.leftEditText).layoutParams.width = editTextWidth
            requireView().findViewById<SearchableEditText>(R.id.rightEditText).layoutParams.width = editTextWidth
        }
    }

    /**
     * Opening a side that is already open collapses it, because toggle flips the bar's state.
     */
    fun open(side: SearchSide) {
        val toHide: SearchBar
        val toShow: SearchBar
        val text: SearchableEditText

        if (side == LEFT) {
            toShow = requireView().findViewById(R.id.leftBar)
            toHide = requireView().findViewById(R.id.rightBar)
            text = requireView().findViewById(R.id.leftEditText)
        }
        else {
            toShow = requireView().findViewById(R.id.rightBar)
            toHide = requireView().findViewById(R.id.leftBar)
            text = requireView().findViewById(R.id.rightEditText)
        }

        // The check matters: hide on a bar that is already collapsed would animate from margin 0
        // and visibly expand it for a moment.
        if (toHide.isExpanded)
            toHide.hide()

        toShow.toggle()

        // The text is cleared on every open and every close.
        text.setText("")

        // isExpanded already holds the new state at this point, even though the animation has only
        // just started.
        if (side == LEFT && !requireView().findViewById<SearchBar>(R.id.leftBar).isExpanded ||
            side == RIGHT && !requireView().findViewById<SearchBar>(R.id.rightBar).isExpanded)
            text.loseFocus()
        else {
            text.requestFocus()
            context?.let { it.openKeyboard(text) }

            onSearchSideChangedListener?.invoke(side)
        }
    }

    /**
     * The left edit text filters the left list and the right edit text filters the right list.
     */
    fun setSearchableList(leftSearchableList: SearchableListView, rightSearchableList: SearchableListView) {
        requireView().findViewById<SearchableEditText>(R.id.leftEditText).setSearchableList(leftSearchableList)
        requireView().findViewById<SearchableEditText>(R.id.rightEditText).setSearchableList(rightSearchableList)
    }

    fun setOnSearchSideChangedListener(onSearchSideChangedListener: (SearchSide) -> Unit) {
        this.onSearchSideChangedListener = onSearchSideChangedListener
    }
}
