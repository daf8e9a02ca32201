/*
 * Builds one tile of a grid menu by inflating the cell layout into itself and filling in the title
 * and icon. A tap reports the title the cell shows at that moment. Its layout params give it equal
 * weight on both grid axes. setSelected recolors the icon and the text to show the highlight.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.content.Context
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.tint

class GridMenuViewCell(context: Context, title: String, imageId: Int, val onClickListener: (String) -> (Unit)) : LinearLayout(context) {

    val view: View

    init {
        val inflater = (context.activity!!).layoutInflater

        // Inflating with this as the root attaches the layout and returns the root, so view is
        // this cell itself; the params and the click listener set below apply to the whole cell.
        view = inflater.inflate(R.layout.menu_grid_cell_view, this)

        view.findViewById<TextView>(R.id.textView).text = title
        view.findViewById<ImageView>(R.id.imageView).setImageDrawable(context.getDrawable(imageId))

        val param = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f))
        // Zero width and height with a weight of 1 on both axes let the GridLayout split its space
        // evenly among cells instead of sizing each one to its content.
        param.height = 0
        param.width = 0
        view.layoutParams = param
        view.findViewById<View>(R.id.cellBackground).setBackgroundColor(R.color.theme_menu_item_background.color)
        view.setOnClickListener {
            onClickListener.invoke(view.findViewById<TextView>(R.id.textView).text.toString())
        }
        // Applies the unselected colors so a new cell starts unhighlighted.
        setSelected(false)
    }

    val title: String
        get() = view.findViewById<TextView>(R.id.textView).text.toString()

    override fun setSelected(selected: Boolean) {
        val colorId = if (selected) R.color.fleet_red else R.color.theme_menu_item_tint_unselected
        val color = ContextCompat.getColor(view.context, colorId)
        view.findViewById<ImageView>(R.id.imageView).tint(color)
        view.findViewById<TextView>(R.id.textView).setTextColor(color)
    }
}
