/*
 * Creates a SearchableEditText sized relative to the toolbar and styled as a white, rounded field.
 * It is added to the given view group. search is lateinit and set only in addToToolbar, so any
 * read before that call throws.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView

class ToolbarSearchView(val context: Context, val listView: SearchableListView?, val focusListener: (Boolean) -> Unit) {
    lateinit var search: SearchableEditText

    fun addToToolbar(toolbarHeight: Int, toolbarWidth: Int, viewGroup: ViewGroup) {
        search = SearchableEditText(context)
        // Sized at 70% of the toolbar in each dimension, truncated by toInt. For a 1080×168
        // toolbar that gives 756×117, since 117.6 becomes 117.
        val searchParams = RelativeLayout.LayoutParams((toolbarWidth * 0.7).toInt(), (toolbarHeight * 0.7).toInt())
        searchParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        searchParams.addRule(RelativeLayout.ALIGN_LEFT)
        search.layoutParams = searchParams
        val gradientDrawable = GradientDrawable()
        // The corner radius is 12% of the toolbar height, so a height of 168 gives 20.16.
        gradientDrawable.cornerRadius = (toolbarHeight * 0.12).toFloat()
        gradientDrawable.setColor(R.color.md_white_1000.getColor())
        search.background = gradientDrawable
        search.typeface = Typeface.createFromAsset(context.assets, "fonts/SF-Pro-Text-Medium.otf")
        search.setTextColor(R.color.md_black_1000.getColor())
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Focus changes are passed on to the caller's callback.
        search.setFocusChangedListener(focusListener)
        search.displayIcon = true

        // Binding a list is optional; without one, the field is added but has no list to search.
        listView?.let { search.setSearchableList(it) }

        // The field starts unfocused.
        search.loseFocus()

        viewGroup.addView(search)
    }
}
