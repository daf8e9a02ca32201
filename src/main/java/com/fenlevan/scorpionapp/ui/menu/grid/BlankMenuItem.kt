/*
 * A placeholder entry that MenuActivity's selection handler takes no action for.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

class BlankMenuItem(title: String = "", iconId: Int = 0) : BaseMenuItem(title, iconId)
