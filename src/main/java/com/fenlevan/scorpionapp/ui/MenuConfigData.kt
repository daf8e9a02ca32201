/*
 * Pairs a list of menu items with the layout used to show them.
 */
package com.fenlevan.scorpionapp.ui

import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem

data class MenuConfigData(val items: List<BaseMenuItem>, val layout: MenuLayoutType)
