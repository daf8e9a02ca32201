/*
 * Signs in through the shared test base, opens the driver-behaviour fragment and checks which
 * vehicle rows it lists. The date range, score order, search text and vehicle group are changed
 * one at a time. After each change the test waits for the list's vehicle ids to match an exact
 * ordered list. Finally it checks that tapping a row opens the details screen for that vehicle.
 */
package com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.view.View
import android.widget.ListView
import com.fenlevan.recyklerview.GenericRecyclerView
import com.fenlevan.scorpionapp.Driver.find
import com.fenlevan.scorpionapp.Driver.openAs
import com.fenlevan.scorpionapp.Driver.pickDays
import com.fenlevan.scorpionapp.Driver.row
import com.fenlevan.scorpionapp.Driver.startedForResult
import com.fenlevan.scorpionapp.Journeys.day
import com.fenlevan.scorpionapp.Journeys.returnResult
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScore
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverdetails.DriverDetailsActivity
import com.fenlevan.scorpionapp.ui.util.views.iconbutton.IconButton
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableEditText
import com.fenlevan.scorpionapp.ui.util.views.tableselection.TableSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverBehaviourTest : SigninStandInTest() {

    @Test
    fun scoresByRangeSearchGroupAndOrderOpenTheVehicleDetails() {
        val (menu, behaviour) = openAs("alice@acme.example", "alice-pass", DriverBehaviourFragment::class.java)
        val view = behaviour.requireView()
        val list = view.findViewById<GenericRecyclerView>(R.id.recyclerView)
        // ids reads vehicle ids in displayed order. shows waits until they equal the expected list
        // exactly, so both membership and order are checked.
        fun ids() = list.items.map { (it as BehaviourVehicleScore).vehicleId }
        fun shows(vararg expected: Int) = waitFor("rows ${expected.toList()}") { ids() == expected.toList() }
        fun tap(id: Int) = view.findViewById<View>(id).performClick()
        shows(101, 102)
        // Thirty days adds vehicle 103 to the default two. Two taps on score give the order 103,
        // 102, 101.
        tap(R.id.thirtyDays); shows(101, 102, 103)
        tap(R.id.score); tap(R.id.score); shows(103, 102, 101)
        view.findViewById<SearchableEditText>(R.id.searchVehicle).setText("lm70"); shows(103)
        // Clearing the search brings back all three rows, still in score order, so the sort
        // survives the filter.
        view.findViewById<SearchableEditText>(R.id.searchVehicle).setText(""); shows(103, 102, 101)

        tap(R.id.selectGroup)
        // The group picker is started for a result from the menu activity. The row whose item is
        // "Vans and trucks" is clicked, and its result is handed back.
        val (groups, request) = startedForResult<TableSelectionActivity>(menu)
        val choices = find(groups.window.decorView, ListView::class.java)!!
        val vans = (0 until choices.count).first { choices.getItemAtPosition(it) == "Vans and trucks" }
        choices.performItemClick(null, vans, vans.toLong())
        returnResult(menu, request, groups)
        // The chosen group drops 102 and keeps score order.
        shows(103, 101)

        tap(R.id.oneDay); waitFor("one day") { 103 !in ids() }
        // A single day three days back leaves no rows, and the button then shows the generic
        // date-range label.
        tap(R.id.selectDateRange); pickDays(menu, day(-3)); shows()
        assertEquals(menu.getString(R.string.driver_behaviour_date_range), view.findViewById<IconButton>(R.id.selectDateRange).textView!!.text.toString())
        tap(R.id.selectDateRange); pickDays(menu, day(-20), day(-10)); shows(103)

        // Row 0 is vehicle 103, the only one left. getIntExtra defaults to 0, so a missing extra
        // fails the check.
        list.row(0).findViewById<View>(R.id.viewJourneys).performClick()
        val details = shadowOf(menu).nextStartedActivity
        assertEquals(DriverDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(103, details.getIntExtra("vehicleId", 0))
    }
}
