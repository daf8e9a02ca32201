/*
 * Collects a name and description for a new group. The create button passes both fields to the
 * presenter, which either marks an empty field with an error or asks this screen to open
 * AddVehiclesActivity for a result. When that screen starts, the fields are read again and sent as
 * the "name" and "description" extras. When any result comes back, this screen finishes with
 * RESULT_OK.
 */
package com.fenlevan.scorpionapp.ui.search.newgroup

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.search.addvehicles.AddVehiclesActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import org.jetbrains.anko.internals.AnkoInternals

class NewGroupActivity : BaseActivity(), NewGroupContract.View
{
    lateinit var presenter: NewGroupPresenter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_new_group)
        presenter = NewGroupPresenter(this)

        // The presenter checks the name first, so a press shows at most one error.
        findViewById<Button>(R.id.create).setOnClickListener { presenter.addPressed(findViewById<EditText>(R.id.name).text.toString(), findViewById<EditText>(R.id.message).text.toString()) }
    }

    override fun toolbar(): CustomToolbar?
        = null

    override fun openAddVehicleScreen()
    {
        // Uses request code 0, which onActivityResult below does not check.
        AnkoInternals.internalStartActivityForResult(this, AddVehiclesActivity::class.java, 0, arrayOf("name" to findViewById<EditText>(R.id.name).text.toString(), "description" to findViewById<EditText>(R.id.message).text.toString()))
    }

    // Whatever the vehicles screen returns, this screen closes with RESULT_OK
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK)
        finish()
    }

    override fun showNameEmptyError()
    {
        findViewById<EditText>(R.id.name).error = getString(R.string.new_group_empty_name)
    }

    override fun showDescriptionEmptyError()
    {
        findViewById<EditText>(R.id.message).error = getString(R.string.new_group_empty_description)
    }


}
