/*
 * Checks the name and then the description, and shows an error for the first one that is empty.
 * The view opens the add-vehicles screen only when both are non-empty.
 */
package com.fenlevan.scorpionapp.ui.search.newgroup

class NewGroupPresenter(private val view: NewGroupContract.View) : NewGroupContract.Presenter
{

    override fun addPressed(name: String, description: String)
    {
        if (name.isEmpty())
        {
            view.showNameEmptyError()
        }
        else if (description.isEmpty())
        {
            view.showDescriptionEmptyError()
        }
        else
        {
            view.openAddVehicleScreen()
        }
    }
}
