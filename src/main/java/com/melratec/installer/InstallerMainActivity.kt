/*
 * Hosts the installer screens in a single container, swapping between search, install and
 * tracker-details fragments. Bluetooth scan results pass through addTracker into a list keyed by
 * MAC address. A timer that runs from onResume to onPause sweeps stale entries out of that list.
 * The header's left button and the system back key both look at the last fragment to choose
 * between returning to search and leaving. openSearch and openInstall set the header texts before
 * each fragment swap.
 */
package com.melratec.installer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentTransaction
import com.melratec.installer.data.Tracker
import com.melratec.installer.helpers.BluetoothHelper
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class InstallerMainActivity : AppCompatActivity() {
    var searchFragment: SearchFragment? = null
    var bluetoothHelper: BluetoothHelper? = null
    /**
     * Non-null only between onResume and onPause; onResume checks for null so only one sweeper is
     * scheduled.
     */
    var timer: Timer? = null
    /**
     * Holds at most one entry per MAC address, and is changed only on the UI thread, by addTracker
     * and by the sweep.
     */
    var list = arrayListOf<Tracker>()
    /**
     * In milliseconds, compared against Date().time.
     */
    val TRACKER_TIMEOUT = 20000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        this.bluetoothHelper = BluetoothHelper(this) {
            addTracker(it)
        }

        // Scanning starts here only when canScan allows it.
        if (bluetoothHelper?.canScan() == true) {
            bluetoothHelper?.startScan()
        }

        findViewById<TextView>(R.id.leftButton).setOnClickListener {
            // The most recently added fragment decides the action: on search, log out through
            // InstallerApp.close and finish; on install, return to search; on any other screen,
            // nothing happens.
            val current = (supportFragmentManager.fragments).last()
            if (current is SearchFragment) {
                InstallerApp.close()
                finish()
            } else if (current is InstallFragment) {
                openSearch()
            }
        }

        findViewById<TextView>(R.id.rightButton).setOnClickListener {
            contactUs()
        }

        // Search is the first screen, and this call also sets the header to the logout label and
        // the search title.
        openSearch()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            bluetoothHelper?.hasPermissions()
        }
    }

    override fun onPause() {
        super.onPause()

        if (bluetoothHelper != null) {
            bluetoothHelper?.stopScan()
        }

        // A cancelled java.util.Timer cannot be scheduled again, so it is dropped; the next
        // onResume then builds a fresh one.
        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()

        // On devices without Bluetooth LE the activity finishes.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) != true) {
            finish()
        }

        bluetoothHelper?.startScan()

        if (timer == null) {
            timer = Timer()

            // Periodically drop trackers that have not been seen within TRACKER_TIMEOUT
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {

                    // Example: a tracker discovered at time t is removed at the first sweep after
                    // t+20000. Sweeps run every 10000 ms, so removal happens roughly 20 to 30
                    // seconds after the last sighting. Swept on the UI thread, where scans add.
                    runOnUiThread { list.removeAll(list.filter { Date().time > it.discovered!! + TRACKER_TIMEOUT }) }
                }
            }, 0, 10000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the field makes the later null-safe calls on the helper do nothing.
        if (bluetoothHelper != null) {
            bluetoothHelper?.stopScan()
            bluetoothHelper = null
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with Calligraphy so that views inflated in this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onBackPressed() {
        // Both the details screen and the install screen go back to search; from search, every
        // activity in this task's affinity finishes.
        val current = (supportFragmentManager.fragments).last()

        if (current is TrackerDetailsFragment) {
            openSearch()
        } else if (current is InstallFragment) {
            openSearch()
        } else {
            ActivityCompat.finishAffinity(this)
        }
    }

    /**
     * Replaces an entry with the same macAddress in place, keeping its position, or appends a new
     * one. For example, two scan results for one MAC leave a single entry that holds the later
     * result, and the sweep then checks that result's discovered time.
     */
    fun addTracker(tracker: Tracker) {

        val existing = list.find { it.macAddress == tracker.macAddress }

        if (existing != null) {
            this.list[(list.indexOf(existing))] = tracker
        } else {
            this.list.add(tracker)
        }
    }

    fun openTrackerDetails(tracker: Tracker) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, TrackerDetailsFragment(tracker))
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    fun openInstall(tracker: Tracker) {

        // The left button becomes "back", which the click handler maps to returning to search.
        findViewById<TextView>(R.id.leftButton).text = getString(R.string.button_back)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.install_title)

        supportFragmentManager.beginTransaction()
            .replace(R.id.container,
                InstallFragment(
                    tracker
                )
            )
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    fun openSearch() {

        findViewById<TextView>(R.id.leftButton).text = getString(R.string.button_logout)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.search_title)

        // The search fragment is created once and reused; choosing a tracker there opens the
        // install screen for it.
        if (searchFragment == null) {
            searchFragment = SearchFragment()
            searchFragment!!.onTrackerSelected = {
                openInstall(it)
            }
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.container, searchFragment!!)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit()
    }

    fun contactUs() {
        val alert = AlertDialog.Builder(this, R.style.AlertDialog)

        val message = getString(R.string.contact_us_message)

        // The "_phone" token in the message text is replaced with the support number.
        alert.setMessage(message.replace("_phone", InstallerApp.scorpionPhone))

        alert.setPositiveButton(R.string.contact_us_call) { _, _ ->
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${InstallerApp.scorpionPhone}")))
        }

        alert.setNegativeButton(R.string.contact_us_cancel) { _, _ -> }

        alert.show()
    }
}
