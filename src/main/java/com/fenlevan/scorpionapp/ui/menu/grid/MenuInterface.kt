/*
 * Contract for a navigation menu: it takes items, opens and closes, highlights the current item,
 * shows drawer fragments and reports selections through a callback.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.view.View
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment

interface MenuInterface {
    fun setItems(items: List<BaseMenuItem>)
    fun getItemView(titleId: Int): View?
    fun open()
    fun close()
    var isOpened: Boolean
    fun highlightItem(item: BaseMenuItem)
    fun showFragment(fragment: BaseDrawerFragment)
    fun setOnMenuItemSelected(onMenuItemSelected: ((BaseMenuItem) -> (Unit)))
    var stickyFragment: BaseDrawerFragment?
}
