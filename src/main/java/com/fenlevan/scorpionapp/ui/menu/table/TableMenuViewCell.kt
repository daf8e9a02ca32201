/*
 * A menu row that inflates its cell layout into itself, shows a title and an optional icon, and
 * sizes itself to one twelfth of the screen height. A click hands the title currently shown to the
 * callback, and selection recolours the icon tint and the text together.
 */
package com.fenlevan.scorpionapp.ui.menu.table

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.extensions.drawable
import com.fenlevan.scorpionapp.ui.util.extensions.screenHeight
import com.fenlevan.scorpionapp.ui.util.extensions.setHeight

class TableMenuViewCell(context: Context, title: String, imageId: Int, val onClickListener : (String) -> Unit) : LinearLayout(context) {

    /**
     * Because the cell itself is passed as the root, the layout is attached to this cell and the
     * returned view is the cell itself. The context must resolve to an activity or the !! throws.
     */
    val view = context.activity!!.layoutInflater.inflate(R.layout.menu_table_cell_view, this)

    init {
        view.findViewById<TextView>(R.id.textView).text = title
        // A screen height of 2400 gives a cell height of 200.
        view.setHeight(context.screenHeight / 12)
        // An imageId of zero means no icon, so any drawable the layout declares is cleared.
        if (imageId != 0) {
            view.findViewById<ImageView>(R.id.imageView).setImageDrawable(imageId.drawable)
        } else {
            view.findViewById<ImageView>(R.id.imageView).setImageDrawable(null)
        }

        view.setOnClickListener {
            // The text is read at click time, so the callback gets whatever title is displayed
            // then.
            onClickListener(view.findViewById<TextView>(R.id.textView).text.toString())
        }
    }

    override fun setSelected(selected: Boolean) {
        // Selected uses the highlight colour and unselected uses dark gray, applied to both the
        // icon tint and the text.
        val selectedColor = ContextCompat.getColor(view.context, if (selected) R.color.menu_highlight else R.color.theme_text_gray_dark)
        view.findViewById<ImageView>(R.id.imageView).imageTintList = ColorStateList.valueOf(selectedColor)
        view.findViewById<TextView>(R.id.textView).setTextColor(selectedColor)
    }

    val title: String get() {
        return view.findViewById<TextView>(R.id.textView).text.toString()
    }
}
