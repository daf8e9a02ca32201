/*
 * Holds the title and icon resource id that every menu entry type shares.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

abstract class BaseMenuItem(val title: String, val iconId: Int)
