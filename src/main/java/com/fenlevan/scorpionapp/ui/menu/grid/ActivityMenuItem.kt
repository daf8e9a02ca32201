/*
 * A menu entry that starts the given activity class when it is selected.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

class ActivityMenuItem(val activityClass: Class<*>, text: String, icon: Int) : BaseMenuItem(text, icon)
