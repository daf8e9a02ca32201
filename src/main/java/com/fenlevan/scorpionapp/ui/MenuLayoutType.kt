/*
 * The two ways a menu's items can be laid out: list or grid.
 */
package com.fenlevan.scorpionapp.ui

enum class MenuLayoutType {
    list,
    grid
}
