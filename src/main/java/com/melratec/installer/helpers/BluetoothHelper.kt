/*
 * Runs an unfiltered, low-latency Bluetooth LE scan and passes each valid tracker to the optional
 * onTrackerFound callback. A tracker is built from a device's address and its raw scan-record
 * bytes. startScan first calls hasPermissions, which asks the user to enable Bluetooth or grant
 * fine location when either is missing, and then returns without scanning, so the caller must call
 * startScan again after the user acts. isScanning keeps a second scan from starting and lets
 * stopScan stop only a running one. The same scanCallback object is passed to both the start and
 * stop calls.
 */
package com.melratec.installer.helpers

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.melratec.installer.data.Tracker
import com.melratec.installer.extensions.activity
import com.melratec.installer.extensions.toHexString

class BluetoothHelper(val context: Context?, onTrackerFound: ((Tracker) -> Unit)?) {

    /**
     * Scan frequency value.
     */
    val SCAN_FREQUENCY: Long = 5000

    /**
     * The BluetoothAdapter.
     */
    var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Flag if user has denied the enable BLE requests.
     */
    var userSaidNo = false

    /**
     * Handler, cleared when scanning stops.
     */
    var handler: Handler? = null

    /**
     * Whether a scan is in progress.
     */
    var isScanning = false

    /**
     * Permission request code.
     */
    var REQUEST_FINE_LOCATION = 0
        private set

    /**
     * Only read by requestBluetoothEnable, which skips its request while this dialog is showing.
     */
    var alert: AlertDialog? = null

    // Scan callback that reports valid trackers
    val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            addScanResult(result)
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            for (result in results) addScanResult(result)
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e("DEBUG", "BLE Scan Failed with code $errorCode")
        }

        // Keeps a result only if the address's first two characters match a listed prefix and
        // scan-record bytes exist. For example, an address starting "86:" with data becomes a
        // Tracker, which must still pass isValid before it is reported.
        private fun addScanResult(result: ScanResult) {
            val scanData: ByteArray? = result.scanRecord?.bytes
            val macAddress = result.device.address
            val validPrefixes = listOf("86", "E0")
            if (validPrefixes.contains(macAddress.take(2)) && scanData != null) {
                Log.e("ERROW", "MAC: $macAddress ${scanData.toHexString()}")
                val tracker = Tracker(macAddress, scanData)
                if (tracker.isValid()) {
                    onTrackerFound?.invoke(tracker)
                }
            }
        }
    }

    init {
        this.bluetoothAdapter = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    fun canScan(): Boolean = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) != false || bluetoothAdapter != null

    fun startScan() {
        // hasPermissions may itself open a request, so returning here can leave a prompt pending
        // for the user.
        if (!hasPermissions() || isScanning) return

        // Resets the denial flag so requestBluetoothEnable is no longer suppressed by it.
        userSaidNo = false

        val scanFilters: List<ScanFilter> = emptyList()
        val scanSettings: ScanSettings = ScanSettings
            .Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

         bluetoothAdapter?.bluetoothLeScanner?.startScan(
            scanFilters,
            scanSettings,
            scanCallback
        )
        isScanning = true
    }

    fun stopScan() {
        // The stop call needs an enabled adapter, but the flag and handler below are cleared in
        // every case, so the helper counts as stopped even after Bluetooth was switched off.
        if (isScanning && bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
            bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
        }
        isScanning = false
        handler = null
    }

    /**
     * Checks if the user has granted the needed permissions to execute BLE commands
     */
    fun hasPermissions(): Boolean {
        // Bluetooth state is checked before location, so each call raises at most one request.
        return if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
            requestBluetoothEnable()
            false
        } else if (!hasLocationPermissions()) {
            requestLocationPermission()
            false
        } else {
            true
        }
    }

    /**
     * Request BLE enable
     */
    private fun requestBluetoothEnable() {
        if (userSaidNo) return

        // With no context, nothing is requested.
        val context = context ?: return

        if (alert?.isShowing == true) return

        val activity = context.activity

        val view = activity?.window?.decorView

        // Skips the prompt when the activity's window exists but is not shown, so no enable screen
        // opens from a hidden screen.
        if (activity != null && view != null && view.isShown.not()) return

        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        context.startActivity(enableBtIntent)
    }

    /**
     * Verify if the user has granted the permissions
     */
    private fun hasLocationPermissions(): Boolean {
        // A null context yields false, because null never equals PERMISSION_GRANTED.
        return context?.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
    }

    /**
     * Request the permissions to the user
     */
    private fun requestLocationPermission() {
        (context as? Activity)?.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            REQUEST_FINE_LOCATION
        )
    }
}
