/*
 * Builds a drawer menu: it inflates a DrawerLayout with a NavigationView, fills the header with a
 * logo, the user name and a collapsible credentials panel, and lists menu items as a column of
 * cells. Taps on cells and logout from the credentials panel both go to the one onMenuItemSelected
 * callback set through setOnMenuItemSelected. showFragment reuses back-stack entries named after
 * fragment class names, adds a fragment only when no entry exists for it, and then closes the
 * drawer. The stickyFragment is treated as the root: showing it again pops everything above it.
 */
package com.fenlevan.scorpionapp.ui.menu.table

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.MenuInterface
import com.fenlevan.scorpionapp.ui.menu.table.credentials.CredentialsView
import com.fenlevan.scorpionapp.ui.util.extensions.RotatableImageView
import com.fenlevan.scorpionapp.ui.util.extensions.closeKeyboard
import com.fenlevan.scorpionapp.ui.util.extensions.activity
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.supportFragmentManager
import com.fenlevan.scorpionapp.ui.util.extensions.topBackStackEntry
import com.fenlevan.scorpionapp.ui.util.extensions.isLightColor
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.load
import com.fenlevan.scorpionapp.ui.util.extensions.setFillParent
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.tint
import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TableMenuView(context: Context) : LinearLayout(context), MenuInterface {

    /**
     * Null until setOnMenuItemSelected is called; cell taps and logouts made before that are
     * dropped.
     */
    private var onMenuItemSelected: ((BaseMenuItem) -> (Unit))? = null
    /**
     * Root fragment of the drawer; once it is on the back stack, showFragment pops back to it
     * instead of adding it again.
     */
    override var stickyFragment: BaseDrawerFragment? = null
    // The stored value is only written; reads reflect the drawer state
    override var isOpened = false
        get() = layout.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)

    /**
     * Menu root; views are looked up in it by id at each call, and only the header is kept in a
     * field.
     */
    val layout: View
    private val header: View

    init {

        val inflater = (context.activity!!).layoutInflater

        layout = inflater.inflate(R.layout.menu_table_view, null)

        val navigationView = layout.findViewById<NavigationView>(R.id.navigationView)
        // The NavigationView's first header holds the logo, account name, icon and arrow used
        // below.
        header = navigationView.getHeaderView(0)

        layout.setFillParent()
        // The drawer must be measured exactly, so this view fills the menu's root as well.
        setFillParent()

        addView(layout)

        val logoImageView: ImageView = header.findViewById(R.id.logo)
        val logoUrl = Injector.instance.settings.logoUrl
        logoImageView.load(logoUrl)

        // Removes every "-prod" occurrence from the version string before it is shown.
        val version = App.versionString
                .replace("-prod", "")
        layout.findViewById<TextView>(R.id.version).text = version

        // With no stored user the account row is hidden, so the credentials toggle below can't be
        // reached.
        if (Injector.instance.settings.user == null) {
            header.findViewById<RelativeLayout>(R.id.menu_account_name).setVisible(false)
        }

        // Toggles the credentials panel based on whether it is visible now.
        header.findViewById<RelativeLayout>(R.id.menu_account_name).setOnClickListener({
            showCredentials(!(layout.findViewById<CredentialsView>(R.id.credentialsView).isVisible()))
        })

        layout.findViewById<CredentialsView>(R.id.credentialsView).setOnLogoutListener{
            logout()
        }

        layout.findViewById<CredentialsView>(R.id.credentialsView).setOnUserUpdateListener{
            showUserName()
            // Reloads the first fragment that is not hidden so it shows the updated user; first
            // needs such a fragment to exist.
            val fragment = context.supportFragmentManager?.fragments?.first { fragment -> !fragment.isHidden } as BaseDrawerFragment
            fragment.reloadView()
            showCredentials(false)
        }

        // Header text and icons turn dark on a light background and white otherwise, so they stay
        // readable.
        val textColor = (if ((R.color.background.color).isLightColor())  R.color.theme_text_gray_dark else R.color.md_white_1000).color

        header.findViewById<TextView>(R.id.account_name).setTextColor(textColor)
        header.findViewById<ImageView>(R.id.account_icon).tint(textColor)
        header.findViewById<RotatableImageView>(R.id.arrow).tint(textColor)
        layout.findViewById<ImageView>(R.id.poweredBy).setVisible(true)
        showUserName()

        // Starts with the credentials panel faded out, which matches the unrotated arrow that
        // showCredentials(true) turns from 0 degrees.
        layout.findViewById<CredentialsView>(R.id.credentialsView).fadeOut(0)
    }

    /**
     * Logout is sent as a LogoutMenuItem with empty text and icon 0, so the handler can tell it
     * apart by its type.
     */
    private fun logout(){
         onMenuItemSelected?.invoke(LogoutMenuItem("", 0))
    }

    /**
     * With no stored user the name shown before stays in place.
     */
    private fun showUserName() {
        val account: User? = Injector.instance.settings.user
        if (account != null) {
            header.findViewById<TextView>(R.id.account_name).text = "${account.firstName} ${account.lastName}"
        }
    }

    /**
     * True turns the arrow from 0 to 180 degrees and fades the panel in; false does the reverse.
     */
    private fun showCredentials(option: Boolean) {
        if (option) {
            header.findViewById<RotatableImageView>(R.id.arrow).rotate(0f, 180f)
            layout.findViewById<CredentialsView>(R.id.credentialsView).fadeIn()
        } else {
            header.findViewById<RotatableImageView>(R.id.arrow).rotate(180f, 0f)
            layout.findViewById<CredentialsView>(R.id.credentialsView).fadeOut()
        }
    }

    /**
     * Rebuilds the column: old cells are removed, then one TableMenuViewCell per item is added in
     * list order, each reporting its own item when tapped.
     */
    override fun setItems(items: List<BaseMenuItem>) {
        layout.findViewById<LinearLayout>(R.id.tableView).removeAllViews()
        layout.findViewById<LinearLayout>(R.id.tableView).requestLayout()
        items.forEach({ item ->
            val cell = TableMenuViewCell(context, item.title, item.iconId, {
                onMenuItemSelected?.invoke(item)
            })
            layout.findViewById<LinearLayout>(R.id.tableView).addView(cell)
        })
        layout.findViewById<LinearLayout>(R.id.tableView).requestLayout()
    }

    /**
     * Compares each cell's title with the string that titleId resolves to and returns the first
     * match, or null; each child of the table is cast to TableMenuViewCell.
     */
    override fun getItemView(titleId: Int): View? {
        val title = context.getString(titleId)
        return layout.findViewById<LinearLayout>(R.id.tableView).childrenSequence().firstOrNull({
            (it as TableMenuViewCell).title == title
        })
    }

    override fun open() {
        context.closeKeyboard()
        layout.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
    }

    override fun close() {
        layout.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    }

    /**
     * Selects each cell whose title equals the item's title and deselects the rest, so items that
     * share a title are all highlighted.
     */
    override fun highlightItem(item: BaseMenuItem) {
        layout.findViewById<LinearLayout>(R.id.tableView).childrenSequence().forEach({ it ->
            val viewCell = (it as TableMenuViewCell)
            viewCell.setSelected(viewCell.title == item.title)
        })
    }

    /**
     * Example: with a back stack of Home and Map and a request for Settings, the top entry Map
     * differs and no Settings entry exists, so Settings is added. A later request for Home pops
     * Map and calls onShow on the passed fragment. A request for the class already on top only
     * closes the drawer.
     */
    override fun showFragment(fragment: BaseDrawerFragment) {
        val fragmentManager = context.supportFragmentManager!!

        // An empty back stack means the sticky fragment was never added; otherwise the entries
        // above its own are popped and onShow is called on it.
        if (fragment == stickyFragment) {
            if (fragmentManager.backStackEntryCount == 0) {
                addFragment(fragment)
            } else {
                fragmentManager.popBackStackImmediate(stickyFragment!!.javaClass.name, 0)
                stickyFragment!!.onShow()
            }
        } else {
            val topEntry = fragmentManager.topBackStackEntry
            // Does nothing when this fragment class already sits on top.
            if (topEntry.name != fragment.javaClass.name) {
                // Flag 0 keeps the named entry and pops only the entries above it; false means no
                // entry has this name, so the fragment is added as a new one.
                if (!fragmentManager.popBackStackImmediate(fragment.javaClass.name, 0)) {
                    addFragment(fragment)
                } else {
                    fragment.onShow()
                }
            }
        }
        // The drawer is closed later on the main thread instead of directly inside this call.
        doAsync {
            uiThread {
                layout.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
            }
        }
    }

    override fun setOnMenuItemSelected(onMenuItemSelected: (BaseMenuItem) -> Unit) {
        this.onMenuItemSelected = onMenuItemSelected
    }

    /**
     * The class name doubles as the back-stack entry name that showFragment pops to. The
     * transaction runs at once, so the menu's toolbar can be read from the added fragment.
     */
    private fun addFragment(fragment: BaseDrawerFragment) {
        val fm = context.supportFragmentManager!!
        fm.beginTransaction()
                .add(R.id.activity_layout, fragment)
                .addToBackStack(fragment.javaClass.name).commit()
        fm.executePendingTransactions()
    }
}
