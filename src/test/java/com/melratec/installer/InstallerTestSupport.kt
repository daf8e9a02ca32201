package com.melratec.installer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host's side of the installer: counts the logouts it is asked for. */
class TestSession : InstallerAppSessionManager {
    var logouts = 0
    override fun installerAppLogout() { logouts++ }
}

/**
 * This is the application's adapter: the setup switches on its shadow, and its LE scanner holds
 * the app's scan callback.
 */
val adapter get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter

/** One advertisement structure (length, type 0xFF) carrying the tracker bytes 2..5 and a spare byte 6. */
fun advert(statePhase: Int, volts: Int, modemBits: Int, satsHdop: Int) =
    byteArrayOf(6, 0xFF.toByte(), statePhase.toByte(), volts.toByte(), modemBits.toByte(), satsHdop.toByte(), 0)

/**
 * RSSI -60 and timestamp 0 are fixed; null bytes give a result with no scan record.
 */
fun scanResult(mac: String, bytes: ByteArray?) =
    ScanResult(adapter.getRemoteDevice(mac), bytes?.let { ScanRecord.parseFromBytes(it) }, -60, 0)

/**
 * Bluetooth on, LE present, location granted, then the launch the app makes: its launch screen (here a plain
 * activity) calls `InstallerApp.present`, which starts the installer's activity.
 */
fun launchInstaller(session: InstallerAppSessionManager): ActivityController<InstallerMainActivity> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    shadowOf(adapter).setEnabled(true)
    // setup() takes the launcher through resume, as the app's launch screen would be when it calls
    // present.
    val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    InstallerApp.present(launcher, session, "1.2.3")
    // The installer is built from the intent that present started, so whatever that intent carries
    // reaches InstallerMainActivity.
    return Robolectric.buildActivity(InstallerMainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
}

/** Delivers a scan result to the callback the app's scan registered with the LE scanner. */
fun scan(mac: String, bytes: ByteArray) =
    shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(mac, bytes))

/**
 * Runs main-looper work due within the next 100 ms of looper time; posts delayed longer than that
 * stay pending.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** What the top fragment's 5 s timer does on its next tick, run now. */
fun InstallerMainActivity.tick() {
    (supportFragmentManager.fragments.last() as TimerFragment).timerLoop()
    // Lets the work that timerLoop posts run before the caller checks the views.
    idle()
}
