/*
 * Runs a two-page alert creation wizard in a ViewPager: page 0 collects the alert details and page
 * 1 collects the days and triggers submit. On submit, step 1's inputs are validated and copied
 * into a new Alert, together with the user's timezone and the chosen days, and then sent through
 * AlertRepository. Success closes the activity and failure shows an error toast. The back button
 * steps the pager backwards before it leaves the activity.
 */
package com.fenlevan.scorpionapp.ui.geofences.createAlert

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.AlertRepository
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.fenlevan.scorpionapp.ui.domain.modelextensions.setDays
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton

class CreateAlertActivity : BaseActivity() {

    /**
     * Both steps are held as fields so the submit listener can read step 1's inputs directly; the
     * adapter always hands back these same instances, and a recreated activity takes over the ones
     * its fragment manager restored.
     */
    var step1Fragment = CreateAlertStep1Fragment()
    var step2Fragment = CreateAlertStep2Fragment()

    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        // There are two pages: index 0 returns step 1 and every other index returns step 2.
        override fun getCount(): Int = 2

        override fun getItem(position: Int): Fragment = if (position == 0) {
            step1Fragment
        } else {
            step2Fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geofences_create_alert)
        // After recreation, the fragment manager has already restored the pager's fragments.
        // Adopting them here keeps the submit listener and the field reads bound to the instances
        // on screen, not to fresh fragments that were never attached.
        step1Fragment = supportFragmentManager.fragments.filterIsInstance<CreateAlertStep1Fragment>().firstOrNull() ?: step1Fragment
        step2Fragment = supportFragmentManager.fragments.filterIsInstance<CreateAlertStep2Fragment>().firstOrNull() ?: step2Fragment

        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = ScreenSlidePagerAdapter(supportFragmentManager)

        // The listener reads step 1 at the moment of the tap, so step 1's view must exist then,
        // because every getter on step 1 calls requireView.
        step2Fragment.setOnSubmitListener { days ->
            if (!step1Fragment.validate()) return@setOnSubmitListener

            val alert = Alert()
            alert.name = step1Fragment.name
            alert.level = step1Fragment.getLevel()
            alert.description = step1Fragment.description
            // The geofence is non-null here because validate() returns false when no geofence is
            // selected.
            alert.geofenceId = step1Fragment.geofence!!.id
            // Any activation other than exactly "Entry", such as "Exit" or any other label, maps
            // to GFEXIT.
            alert.type = (if (step1Fragment.activation == "Entry") Alert.AlertType.GFENTRY else Alert.AlertType.GFEXIT).string
            alert.email = step1Fragment.email
            alert.txt = step1Fragment.phone
            alert.timezone = UserRepository.user!!.timezone
            alert.setDays(days)

            AlertRepository.createAlert(alert, {
                finish()
            }, {
                DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_alert_create_error))
            })
        }
    }

    override fun onBackPressed() {
        // On page 1, back moves the pager to page 0 (currentItem goes from 1 to 0). Only on page 0
        // does back close the activity.
        if (findViewById<ViewPager>(R.id.pager).currentItem == 0) super.onBackPressed()
        else findViewById<ViewPager>(R.id.pager).currentItem -= 1
    }

    override fun toolbar(): CustomToolbar = CustomToolbar(this,
            title = getString(R.string.geofences_create_alert_title),
            leftButton = BackToolbarButton(this)
    )

}
