/*
 * Lets the new-group presenter check the entered name and description and tell the view what to
 * show.
 */
package com.fenlevan.scorpionapp.ui.search.newgroup

interface NewGroupContract
{
    interface View
    {
        fun openAddVehicleScreen()
        fun showNameEmptyError()
        fun showDescriptionEmptyError()
    }

    interface Presenter
    {
        fun addPressed(name: String, description: String)

    }
}
