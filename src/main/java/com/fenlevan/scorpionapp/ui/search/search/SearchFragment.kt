/*
 * Implements the search screen's view: it inflates the layout, creates a SearchPresenter bound to
 * itself and asks it to load the lists. Clicks and query results from the vehicle and group
 * SearchableListViews, and side switches from the child SearchTabsFragment, are forwarded to the
 * presenter. The presenter then drives visibility, counts, the search bar style and navigation
 * back through the View methods. The presenter exists only after onViewCreated, and
 * searchTabsFragment only after showTwoTabSearch, so callbacks that rely on either must come
 * later. Any return from the new-group screen reloads the lists.
 */
package com.fenlevan.scorpionapp.ui.search.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.search.groupvehicles.GroupVehiclesActivity
import com.fenlevan.scorpionapp.ui.search.newgroup.NewGroupActivity
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchSide
import com.fenlevan.scorpionapp.ui.search.searchbar.SearchTabsFragment
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.util.extensions.text
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

class SearchFragment : BaseDrawerFragment(), SearchContract.View {

    /**
     * Created in onViewCreated; reading it earlier throws, which is why reloadView checks
     * isInitialized.
     */
    private lateinit var presenter: SearchPresenter

    /**
     * Null until showTwoTabSearch looks it up, so showSide does nothing in the single-tab layout
     * or before that call.
     */
    private var searchTabsFragment: SearchTabsFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is built and asked to refresh before any of the listeners below are
        // attached.
        presenter = SearchPresenter(this)
        presenter.refreshLists()

        // Both lists send clicks to the same presenter method and the position argument is
        // ignored, so the presenter tells vehicles from groups by the item alone.
        requireView().findViewById<SearchableListView>(R.id.vehiclesListView)!!
            .setSearchableListItemListener { item, _ ->
                presenter.itemClicked(item)
            }

        requireView().findViewById<SearchableListView>(R.id.groupsListView)!!
            .setSearchableListItemListener { item, _ ->
                presenter.itemClicked(item)
            }

        // Each list reports its filtered items to its own presenter method, keeping vehicle and
        // group results apart.
        requireView().findViewById<SearchableListView>(R.id.vehiclesListView)!!
            .setSearchableListQueryListener { items, _ ->
                presenter.vehiclesFiltered(items)
            }

        requireView().findViewById<SearchableListView>(R.id.groupsListView)!!
            .setSearchableListQueryListener { items, _ ->
                presenter.groupsFiltered(items)
            }

        // Started from the fragment so the result comes back to onActivityResult here
        requireView().findViewById<FloatingActionButton>(R.id.addButton)!!
            .setOnClickListener {
                // activity is null once the fragment is detached, and a click then does nothing.
                activity?.let {
                    // Request code 0 is never checked; onActivityResult refreshes for any request.
                    startActivityForResult(
                        AnkoInternals.createIntent(it, NewGroupActivity::class.java, arrayOf<Pair<String, Any?>>()),
                        0
                    )
                }
            }

        // Groups start hidden so the vehicles list is the one on screen until a side switch.
        requireView().findViewById<SearchableListView>(R.id.groupsListView)!!.setVisible(false)

        // The single-tab field starts in vehicle mode; showSimpleSearch later binds it to the
        // vehicles list.
        requireView().findViewById<SearchableEditText>(R.id.singleTabEditText)!!.setAsVehicleSearch()
    }

    override fun toolbar(): CustomToolbar {
        // Uses activity!! and menu!!, so the toolbar can only be built while the fragment is
        // attached and menu is set.
        return CustomToolbar(
            activity as AppCompatActivity,
            title,
            MenuToolbarButton(activity!!, menu!!),
            NotificationsToolbarButton(activity!!)
        )
    }

    override fun reloadView() {
        super.reloadView()
        // reloadView can run before onViewCreated has created the presenter; without this check
        // the lateinit read would throw.
        if (::presenter.isInitialized) {
            presenter.refreshLists()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes for every request and result code, including a cancelled new-group screen.
        presenter.refreshLists()
    }

    override fun showSide(side: SearchSide) {
        // Does nothing while searchTabsFragment is still null.
        searchTabsFragment?.open(side)
    }

    override fun setItems(vehicles: List<Searchable>, groups: List<Searchable>) {
        // The ?. skips a missing list, but requireView still throws if the fragment has no view
        // yet.
        requireView().findViewById<SearchableListView>(R.id.vehiclesListView)?.setItems(vehicles, false)
        requireView().findViewById<SearchableListView>(R.id.groupsListView)?.setItems(groups, false)
    }

    override fun showVehiclesList(show: Boolean) {
        requireView().findViewById<SearchableListView>(R.id.vehiclesListView)
            ?.setVisible(show)
    }

    override fun showGroupsList(show: Boolean) {
        requireView().findViewById<SearchableListView>(R.id.groupsListView)
            ?.setVisible(show)
    }

    override fun showAddButton(show: Boolean) {
        requireView().findViewById<FloatingActionButton>(R.id.addButton)
            ?.setVisible(show)
    }

    override fun openGroupVehiclesScreen(vehicleGroup: VehicleGroup) {
        // Only the group's id travels, as an extra keyed vehicleGroupId; nothing happens while
        // detached.
        activity?.startActivity<GroupVehiclesActivity>(
            "vehicleGroupId" to vehicleGroup.id
        )
    }

    override fun openVehicleScreen(vehicle: Vehicle) {
        // Only the vehicle's id travels, as an extra keyed vehicleId.
        activity?.startActivity<VehicleActivity>(
            "vehicleId" to vehicle.id
        )
    }

    override fun showVehiclesShownText(vehicles: Int) {
        val vehicleWord = R.string.search_vehicles_shown.text
        val motorcycleWord = R.string.search_motorcycles_shown.text

        // Both count texts write to the same itemsShown view, so whichever count the presenter set
        // last is the one shown.
        requireView().findViewById<TextView>(R.id.itemsShown)
            ?.setText("$vehicles $motorcycleWord")
    }

    override fun showGroupsShownText(groups: Int) {
        requireView().findViewById<TextView>(R.id.itemsShown)
            ?.setText("$groups ${getString(R.string.search_groups_shown)}")
    }

    override fun hideSearch() {
        // Hides the single-tab bar, the tabs fragment's view and the title, leaving no search
        // input on screen.
        requireView().findViewById<RelativeLayout>(R.id.searchSingleTab)
            ?.setVisible(false)

        // The two-tab bar belongs to a child fragment, so it is reached through
        // childFragmentManager rather than this layout.
        childFragmentManager.findFragmentById(R.id.searchDoubleTab)
            ?.view?.setVisible(false)

        // Uses !! unlike the calls above, so the layout must contain searchTitle.
        requireView().findViewById<TextView>(R.id.searchTitle)!!
            .setVisible(false)
    }

    override fun showSimpleSearch() {
        // Binds the edit text to the vehicles list only, so typing in this mode never filters
        // groups.
        requireView().findViewById<SearchableEditText>(R.id.singleTabEditText)?.setSearchableList(
            requireView().findViewById(R.id.vehiclesListView)!!
        )

        requireView().findViewById<RelativeLayout>(R.id.searchSingleTab)
            ?.setVisible(true)

        requireView().findViewById<TextView>(R.id.searchTitle)!!
            .setVisible(false)

        // Only the tabs fragment's view is hidden; the fragment itself stays attached.
        childFragmentManager.findFragmentById(R.id.searchDoubleTab)
            ?.view?.setVisible(false)
    }

    override fun showTwoTabSearch() {
        // The unchecked cast requires searchDoubleTab to hold a SearchTabsFragment and throws
        // otherwise.
        searchTabsFragment =
            childFragmentManager.findFragmentById(R.id.searchDoubleTab) as SearchTabsFragment

        // Each side gets its own list, vehicles first and groups second, so switching sides
        // filters the matching list.
        searchTabsFragment!!.setSearchableList(
            requireView().findViewById(R.id.vehiclesListView)!!,
            requireView().findViewById(R.id.groupsListView)!!
        )

        // Side switches are passed on to presenter.sideChanged.
        searchTabsFragment!!.setOnSearchSideChangedListener {
            presenter.sideChanged(it)
        }

        // Only the single-tab bar is hidden; the tabs fragment's view and searchTitle are left as
        // they are.
        requireView().findViewById<RelativeLayout>(R.id.searchSingleTab)!!
            .setVisible(false)
    }

    override fun showLoading(option: Boolean) {
        // Shows or hides the progress bar, skipped if the layout has no loading view.
        requireView().findViewById<ProgressBar>(R.id.loading)
            ?.setVisible(option)
    }
}
