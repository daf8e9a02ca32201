/*
 * Extends a focus-aware edit text into a single-line search box that pushes every text change to
 * an attached SearchableListView and to an optional callback. A search icon at the end is hidden
 * while the field has focus and shown again when it loses focus while empty. This happens only
 * after displayIcon has been set to true.
 */
package com.fenlevan.scorpionapp.ui.util.views.search

import android.content.Context
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.getText
import com.fenlevan.scorpionapp.ui.util.views.FocusableEditText

class SearchableEditText : FocusableEditText {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private var searchableList: SearchableListView? = null
    var displayIcon: Boolean = false
        set(value) {
            field = value
            showIcon(value)
        }

    private var onQueryChanged: ((String) -> Unit)? = null

    var stringValue: String = ""

    /**
     * The closing showIcon(true) has no effect here, since displayIcon is still false when the
     * constructor body runs; the icon first appears when displayIcon is set.
     */
    fun init() {
        setPadding(20, 0, 20, 0)
        maxLines = 1
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setOnDonePressedListener {
            loseFocus()
        }
        showIcon(true)
    }

    fun setAsVehicleSearch() {
        setHint(R.string.search_motorcycles_placeholder.getText())
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // Hide the search icon while editing; show it again only when the field is left empty
        if (focused) {
            showIcon(false)
        } else {
            val text = getText()
            if (text?.isEmpty() ?: true) {
                showIcon(true)
            }
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // stringValue mirrors the current text; the list is updated before the callback runs.
        stringValue = text.toString()
        searchableList?.queryUpdated(stringValue)

        onQueryChanged?.invoke(stringValue)
    }

    fun setSearchableList(searchableList: SearchableListView) {
        this.searchableList = searchableList
    }

    fun setOnQueryChanged(onQueryChanged: ((String) -> Unit)?) {
        this.onQueryChanged = onQueryChanged
    }

    private fun showIcon(option: Boolean) {
        // While displayIcon is false, neither showing nor hiding touches the compound drawables.
        if (!displayIcon) return
        if (option) {
            val img = ContextCompat.getDrawable(context, R.drawable.ic_search)!!
            // The icon is drawn at 30% of its natural size: for example, 48x48 becomes 14x14 after
            // 14.4 is truncated.
            img.setBounds(0, 0, (img.intrinsicWidth * 0.3).toInt(), (img.intrinsicHeight * 0.3).toInt())
            this.setCompoundDrawables(null, null, img, null)
        } else {
            this.setCompoundDrawables(null, null, null, null)
        }
    }
}
