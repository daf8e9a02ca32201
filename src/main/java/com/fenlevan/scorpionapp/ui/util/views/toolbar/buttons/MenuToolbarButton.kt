/*
 * Shows a tinted menu icon in the toolbar and toggles the given MenuActivity's menu view on each
 * tap.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size

import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.fenlevan.scorpionapp.ui.util.extensions.tint

class MenuToolbarButton(context: Context, menu: MenuActivity) : ToolbarButton(context) {
    override fun getTag(): String = "menuButton"
    override fun onDestroy() {}

    override fun getDrawable(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.icn_menu)!!.tint(R.color.theme_topbar_icon.getColor())
    /**
     * The width is 45 percent of the toolbar height, truncated, so a 56 px toolbar gives 25 px.
     */
    override fun getSize(toolbarHeight: Int): Size = Size((toolbarHeight * 0.45).toInt(), toolbarHeight)

    init {
        setOnToolBarButtonClicked {
            // Only a menu that reports closed is opened. When menuView is null the comparison is
            // false, the else branch runs, and the safe call makes close a no-op.
            if (menu.menuView?.isOpened == false)
                menu.menuView?.open()
            else
                menu.menuView?.close()
        }
    }
}
