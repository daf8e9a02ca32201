/*
 * Identifies which of the two search bars, left or right, is meant.
 */
package com.fenlevan.scorpionapp.ui.search.searchbar

enum class SearchSide {
    LEFT,
    RIGHT
}
