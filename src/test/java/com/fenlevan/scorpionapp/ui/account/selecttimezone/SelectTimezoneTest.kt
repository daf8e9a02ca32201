/*
 * Tests the timezone picker opened from the account screen. For a user whose timezone is not
 * London, the picker lists the server's timezones and filters them as text is typed. It returns
 * the tapped entry as an OK result. The account screen gets that result through the menu, saves it
 * on the server and shows its label. For a London user, tapping the field must start no screen.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import com.fenlevan.scorpionapp.Signin.waitFor
import com.fenlevan.scorpionapp.SigninStandInTest
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.Driver.follow
import com.fenlevan.scorpionapp.openAccount
import com.fenlevan.scorpionapp.signInToMenu
import com.fenlevan.scorpionapp.ui.util.views.search.SearchableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's icon font loads from the merged assets
class SelectTimezoneTest : SigninStandInTest() {

    private fun user(email: String) = server.state().getJSONArray("users").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.single { it.getString("email") == email }
    }

    /**
     * After filtering, the adapter holds only the matching items, so these titles show what the
     * search left.
     */
    private fun SearchableListView.titles() = (0 until adapter.count).map { (adapter.getItem(it) as Searchable).searchTitle }

    @Test
    fun theChosenTimezoneComesBackAndIsSaved() {
        // The server record is changed before sign-in so that the account screen loads a zone
        // other than London.
        user("boss@acme.example").put("timezone", "Europe/Paris")
        val menu = signInToMenu("boss@acme.example", "boss-pass")
        val account = menu.openAccount()
        account.findViewById<TextView>(R.id.timezone).performClick()
        val picker = follow(menu, SelectTimezoneActivity::class.java)
        val list = picker.findViewById<SearchableListView>(R.id.searchList)
        // 5 is the size of the server's list; waitFor polls because the list arrives
        // asynchronously.
        waitFor("the server's timezones") { list.adapter?.count == 5 }

        picker.findViewById<EditText>(R.id.search).setText("dub")
        assertEquals(listOf("Asia/Dubai"), list.titles())
        shadowOf(list).performItemClick(0)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The menu hosts the account screen, so the picker's result goes to the menu, which passes
        // it on to be saved.
        shadowOf(menu).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitFor("the timezone saved") { user("boss@acme.example").getString("timezone") == "Asia/Dubai" }
        assertEquals("(GMT+04:00) Dubai", account.findViewById<TextView>(R.id.timezone).text.toString())
    }

    @Test
    fun londonCannotBeChanged() {
        val menu = signInToMenu("alice@acme.example", "alice-pass")
        val account = menu.openAccount()
        // Drains every intent already started, so a null below can come only from the timezone
        // tap.
        while (shadowOf(menu).nextStartedActivity != null) continue // the screens opened on the way
        account.findViewById<TextView>(R.id.timezone).performClick()
        assertNull(shadowOf(menu).nextStartedActivity)
    }
}
