/*
 * Hosts the main menu. It builds a grid or list menu view from the build-time menu type and routes
 * each selection to one of three actions: showing a fragment inside that view, starting another
 * activity, or restarting the app. onCreate sets menuConfig, menuView and items, and open,
 * openHome and onBackPressed all rely on them, so those calls only work after it has run.
 * activeFragment records the fragment shown last, and toolbar() delegates to it.
 */
package com.fenlevan.scorpionapp.ui.menu

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.MenuConfig
import com.fenlevan.scorpionapp.ui.MenuConfigData
import com.fenlevan.scorpionapp.ui.MenuConfigType
import com.fenlevan.scorpionapp.ui.MenuLayoutType
import com.fenlevan.scorpionapp.ui.menu.grid.ActivityMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.GridMenuView
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.MenuInterface
import com.fenlevan.scorpionapp.ui.menu.table.TableMenuView
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import org.jetbrains.anko.startActivity

class MenuActivity : BaseActivity() {

    private var activeFragment: BaseDrawerFragment? = null
    var menuView: MenuInterface? = null
    var menuConfig: MenuConfigData? = null

    lateinit var items: List<BaseMenuItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode moves the window to keep the focused field visible rather than resizing the
        // menu layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Inflated without a parent; the chosen menu view is added to this root before it becomes
        // the content view.
        val root = layoutInflater.inflate(R.layout.menu, null) as RelativeLayout
        // valueOf throws IllegalArgumentException when MENU_TYPE names no MenuConfigType constant.
        menuConfig = MenuConfig.getConfig(this, MenuConfigType.valueOf(BuildConfig.MENU_TYPE))

        // The when covers every MenuLayoutType, and each branch adds the new view to root as it is
        // built.
        menuView = when (menuConfig!!.layout) {
            MenuLayoutType.grid -> GridMenuView(this).apply { root.addView(this) }
            MenuLayoutType.list -> TableMenuView(this).apply { root.addView(this) }
        }

        super.setContentView(root)

        items = menuConfig!!.items
        // Gives every fragment item's fragment a reference back to this activity; the safe cast
        // skips the other item types.
        items.forEach { (it as? FragmentMenuItem)?.fragment?.menu = this }


        menuView!!.setItems(items)
        // Items that are neither fragment, activity nor logout items, such as BlankMenuItem, fall
        // through and do nothing.
        menuView!!.setOnMenuItemSelected {
            when (it) {
                is FragmentMenuItem -> open(it)
                is ActivityMenuItem -> open(it)
                is LogoutMenuItem -> logout()
            }
        }

        // Only the list layout pins the first item's fragment as sticky and opens the home item
        // straight away; the grid layout does not call openHome here.
        if (menuView is TableMenuView) {
            (menuView as TableMenuView).stickyFragment = (items.firstOrNull() as? FragmentMenuItem)?.fragment
            openHome()
        }
    }

    /*-********************************
     * Menu
     */

    fun getItemView(titleId: Int) =
        menuView?.getItemView(titleId)

    /**
     * items.first() throws NoSuchElementException when the configured list is empty.
     */
    fun openHome() =
        open(items.first())

    /**
     * Fragment items are highlighted, recorded as active and handed to the menu view to display.
     * Activity items clear the active fragment and start a new activity. Any other item type is
     * ignored.
     */
    fun open(item: BaseMenuItem) {
        if (item is FragmentMenuItem) {
            menuView!!.highlightItem(item)

            activeFragment = item.fragment
            menuView!!.showFragment(item.fragment)

            // Runs after activeFragment is updated; toolbar() reads that field.
            reloadToolbar()
        }

        else if (item is ActivityMenuItem) {
            // Cleared so that toolbar() returns null while the started activity is on top.
            activeFragment = null
            startActivity(Intent(this, item.activityClass))

            (menuView as? TableMenuView)?.close()
        }
    }

    fun openVehicleLocation() {
        val settings = Injector.instance.settings
        // Falls back to vehicle id 0 when there is no driver or the driver has no vehicle id.
        val vehicleID = settings.driver?.vehicleId ?: 0

        // Anko adds the pair as an int extra named "vehicleId" on the launch intent.
        startActivity<VehicleActivity>("vehicleId" to vehicleID)
    }

    fun logout() =
        App.restart()

    /*-********************************
     * Interface
     */

    override fun toolbar() =
        if (activeFragment?.activity == null) null
        else activeFragment?.toolbar()

    /**
     * In the grid layout, back opens the menu when it is closed, and it finishes this task's
     * activities when the menu is already open or the view is missing. The list layout always
     * finishes them. A null config does nothing.
     */
    override fun onBackPressed() =
            when(menuConfig?.layout) {
                MenuLayoutType.grid ->
                    if(menuView == null || (menuView?.isOpened!!))
                        ActivityCompat.finishAffinity(this)
                    else
                        menuView!!.open()

                MenuLayoutType.list -> ActivityCompat.finishAffinity(this)
                else -> {}
            }
}
