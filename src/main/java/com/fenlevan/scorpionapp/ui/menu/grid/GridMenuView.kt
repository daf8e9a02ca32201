/*
 * A full-screen grid menu. It inflates a header with the logo, version label and an optional
 * background image, and it fills a GridLayout with one cell per item. Each cell's click calls the
 * listener stored by setOnMenuItemSelected, and that field is read when the tap happens, so the
 * items and the listener can be set in either order. showFragment fades the menu layer out and
 * swaps the fragment in activity_layout, while open brings that layer to the front and fades it
 * in. isOpened reports whether the menu layer is visible.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.FadeableRelativeLayout
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.extensions.closeKeyboard
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.load
import com.fenlevan.scorpionapp.ui.util.extensions.setFillParent
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.supportFragmentManager
import com.fenlevan.scorpionapp.ui.util.extensions.text
import org.jetbrains.anko.childrenSequence

class GridMenuView(context: Context) : LinearLayout(context), MenuInterface {
    /**
     * context.activity!! throws unless the context resolves to an activity.
     */
    val layout: View = context.activity!!.layoutInflater.inflate(R.layout.menu_grid_view, null)
    private var onMenuItemSelected: ((BaseMenuItem) -> Unit)? = null

    override var stickyFragment: BaseDrawerFragment? = null
    override var isOpened: Boolean = false
        get() = findViewById<FadeableRelativeLayout>(R.id.menuLayout).isVisible()
        set(value) { field = value }

    init {
        layout.setFillParent()
        addView(layout)

        // The logo image comes from the logo URL in the injected settings.
        layout.findViewById<ImageView>(R.id.logo).load(Injector.instance.settings.logoUrl)
        // Every "-prod" occurrence is removed from the displayed version string.
        layout.findViewById<TextView>(R.id.version).text = App.versionString
            .replace("-prod", "")
        layout.findViewById<TextView>(R.id.version).setTextColor(R.color.theme_menu_item_tint_unselected.color)

        // The account name row stays hidden in the grid layout.
        layout.findViewById<RelativeLayout>(R.id.menu_account_name).setVisible(false)

        // getIdentifier returns 0 when no drawable has that name, and then the header keeps its
        // own background. Otherwise the header is made transparent so the image behind it shows.
        val id = context.resources.getIdentifier(BuildConfig.MENU_BACKGROUND_IMAGE, "drawable", context.packageName)
        if (id != 0) {
            layout.findViewById<View>(R.id.header).setBackgroundColor(Color.TRANSPARENT)
            layout.findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(context.getDrawable(id))
        }
    }

    override fun setItems(items: List<BaseMenuItem>) {
        // The grid is cleared first, so calling setItems again replaces the tiles instead of
        // adding more.
        findViewById<GridLayout>(R.id.gridLayout).removeAllViews()

        for (item in items) {
            // Each cell's click lambda captures its own item, so taps report the correct entry.
            val tile = GridMenuViewCell(context, item.title, item.iconId) {
                onMenuItemSelected?.invoke(item)
            }

            findViewById<GridLayout>(R.id.gridLayout).addView(tile.view)
        }
    }

    override fun showFragment(fragment: BaseDrawerFragment) {
        // The menu fades out as the new fragment takes over the container.
        close()
        // commit() schedules the replacement instead of running it at once, and it throws
        // IllegalStateException if the activity state has already been saved.
        context.supportFragmentManager!!
                .beginTransaction()
                .replace(R.id.activity_layout, fragment)
                .commit()
    }

    override fun setOnMenuItemSelected(onMenuItemSelected: ((BaseMenuItem) -> Unit)) {
        this.onMenuItemSelected = onMenuItemSelected
    }

    /**
     * Matches a child by the string resolved from titleId and returns null when no child matches.
     */
    override fun getItemView(titleId: Int) =
        findViewById<GridLayout>(R.id.gridLayout).childrenSequence()
            .firstOrNull { (it as GridMenuViewCell).title == titleId.text }

    /*-********************************
     * Open/Close
     */
    override fun open() {
        context.closeKeyboard()
        // Bringing the layer to the front makes it draw above the fragment container before it
        // fades in.
        findViewById<FadeableRelativeLayout>(R.id.menuLayout).bringToFront()

        findViewById<FadeableRelativeLayout>(R.id.menuLayout).fadeIn()
    }

    override fun close() =
        findViewById<FadeableRelativeLayout>(R.id.menuLayout).fadeOut()

    /**
     * The grid keeps no selection state, so highlighting does nothing.
     */
    override fun highlightItem(item: BaseMenuItem) = Unit
}
