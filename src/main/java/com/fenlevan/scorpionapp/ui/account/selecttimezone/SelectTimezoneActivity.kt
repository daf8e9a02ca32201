/*
 * Lets the user pick a timezone from a searchable list and returns the chosen name to the caller
 * under the "result" extra. The activity is the View side of the contract. It creates the
 * presenter, which loads the timezones and pushes them back through `setTimezoneList`. A tap on a
 * list item goes to the presenter, which calls `close` with the item's string.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import android.app.Activity
import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import kotlinx.android.synthetic.main.account_select_timezone.*
import org.jetbrains.anko.internals.AnkoInternals

class SelectTimezoneActivity : BaseActivity(), SelectTimezoneContract.View
{
    lateinit var presenter: SelectTimezonePresenter

    override fun toolbar() = CustomToolbar(this, getString(R.string.select_timezone), BackToolbarButton(this), NotificationsToolbarButton(this))

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_select_timezone)

        // Connects the search field to the list so that typing filters the list.
        search.setSearchableList(searchList)
        // The listener only runs on a later tap, by which time `presenter` has been assigned a few
        // lines below.
        searchList.setSearchableListItemListener { item, _ -> presenter.selectedTimezone(item) }

        // The presenter asks for timezones as soon as it is built, so the layout must already be
        // inflated to receive the list.
        presenter = SelectTimezonePresenter(this)
    }

    override fun setTimezoneList(timezones: List<Searchable>) {
        // The list is replaced with the presenter's items. The `false` flag is passed through to
        // `setItems`.
        searchList.setItems(timezones, false)
    }

    override fun close(selectedTimezone: String) {
        // The returned intent carries only the "result" extra, and it holds the timezone key
        // string.
        setResult(Activity.RESULT_OK, AnkoInternals.createIntent(null, arrayOf("result" to selectedTimezone)))
        finish()
    }
}
