package com.fenlevan.scorpionapp.ui

import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

/**
 * Base of the screens that MenuActivity shows from its menu items. MenuActivity sets menu before
 * any item is opened and shows this fragment's toolbar() while it is the active one.
 */
abstract class BaseDrawerFragment : Fragment() {

    /**
     * Null until MenuActivity sets it, so read it only after the fragment has been opened from a
     * menu item.
     */
    var menu: MenuActivity? = null

    /**
     * The menu item's title, put in the arguments under "title" by FragmentMenuItem; null without
     * arguments.
     */
    val title: String?
        get() = arguments?.getString("title")

    /**
     * The toolbar MenuActivity shows above this fragment; null for none.
     */
    open fun toolbar(): CustomToolbar? = null

    /**
     * Called when the fragment's data should be read again, e.g. after the user account changed.
     */
    open fun reloadView() {}

    /**
     * Called when the menu shows this fragment again from the back stack rather than adding it.
     */
    open fun onShow() {}
}
