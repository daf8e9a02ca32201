/*
 * Tests creating a vehicle group. NewGroupActivity takes a name and a description. With both set,
 * its create button starts AddVehiclesActivity for a result. The test builds that activity from
 * the recorded intent, picks one vehicle and confirms. The new group must then come back from
 * VehicleGroupRepository. Without a description, the form shows an error and does not ask for
 * vehicles.
 */
package com.fenlevan.scorpionapp.ui.search.groupvehicles

import com.fenlevan.scorpionapp.Signin.signIn
import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TrayGarage.startScreen
import com.fenlevan.scorpionapp.ui.domain.VehicleGroupRepository
import com.fenlevan.scorpionapp.ui.search.addvehicles.AddVehiclesActivity
import com.fenlevan.scorpionapp.ui.search.newgroup.NewGroupActivity
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleGroupsTest : SigninStandInTest() {

    private fun loadGroups() {
        var loaded = false
        VehicleGroupRepository.getVehicleGroups({ loaded = true }, null)
        waitFor("the groups") { loaded }
    }

    @Test
    fun aNewGroupIsPostedWithItsVehiclesAndReadBack() {
        signIn("alice@acme.example", "alice-pass")
        val newGroup = startScreen(NewGroupActivity::class.java).get()
        newGroup.findViewById<EditText>(R.id.name).setText("Pool")
        newGroup.findViewById<EditText>(R.id.message).setText("Shared cars")
        newGroup.findViewById<TextView>(R.id.create).performClick()
        // Robolectric records the request instead of starting the screen, so the intent is taken
        // from the shadow and the activity is built by hand.
        val intent = shadowOf(newGroup).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddVehiclesActivity::class.java, intent).setup().get()
        val list = add.findViewById<SearchableListView>(R.id.listView)
        // The vehicle list fills after a request; this account has four vehicles to choose from.
        waitFor("the vehicles to choose") { list.adapter.count == 4 }
        // Picks the fourth vehicle by position, as a user's tap would.
        shadowOf(list).performItemClick(3)
        add.findViewById<TextView>(R.id.createGroupButton).performClick()
        // Creating the group is a server request, and the screen finishes once it is answered.
        waitFor("the group to be created") { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        var groups = emptyList<String?>()
        // Reads the groups afresh through the repository and waits until the new name is among
        // them.
        VehicleGroupRepository.getVehicleGroups({ all -> groups = all.map { it.name } }, null)
        waitFor("the groups read back") { "Pool" in groups }
    }

    @Test
    fun aGroupWithoutADescriptionIsNotCreated() {
        signIn("alice@acme.example", "alice-pass")
        val newGroup = startScreen(NewGroupActivity::class.java).get()
        newGroup.findViewById<EditText>(R.id.name).setText("Pool")
        newGroup.findViewById<TextView>(R.id.create).performClick()
        // The error is set on the description field, and the form stays open.
        assertEquals(newGroup.getString(R.string.new_group_empty_description), newGroup.findViewById<EditText>(R.id.message).error)
        // the vehicles to add are not asked for
        assertNotEquals(AddVehiclesActivity::class.java.name, shadowOf(newGroup).nextStartedActivityForResult?.intent?.component?.className)
        assertFalse(newGroup.isFinishing)
    }
}
