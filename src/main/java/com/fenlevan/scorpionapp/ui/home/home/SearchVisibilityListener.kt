/*
 * Function object that passes a visibility flag to the home fragment's search list.
 */
package com.fenlevan.scorpionapp.ui.home.home

internal class SearchVisibilityListener(private val fragment: HomeFragment) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        this.fragment.showSearchVehicleList(visible)
    }
}
