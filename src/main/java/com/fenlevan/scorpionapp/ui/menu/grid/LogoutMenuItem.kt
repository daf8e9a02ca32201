/*
 * Menu item type that TableMenuView passes to the selection callback on logout.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

class LogoutMenuItem(text: String, icon: Int) : BaseMenuItem(text, icon) {

}
