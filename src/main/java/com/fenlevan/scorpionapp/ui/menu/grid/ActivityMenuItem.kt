package com.fenlevan.scorpionapp.ui.menu.grid

/**
 * Selecting this item starts the given activity class.
 */
class ActivityMenuItem(val activity: Class<*>, title: String, iconId: Int) : BaseMenuItem(title, iconId)
