package com.fenlevan.scorpionapp.ui.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for fine location permission on behalf of LocationPermissionChecker, broadcasts
 * "permissions_granted" or "permissions_denied" with the answer and finishes. It has no layout of
 * its own: only the system's permission prompt shows.
 */
class LocationPermissionsActivity : AppCompatActivity() {

    /**
     * With permission missing and a saved state, nothing is requested here; the earlier request's
     * result still finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: answers at once, with no prompt.
            finishWith(true)
        } else if (savedInstanceState == null) {
            // A recreated activity keeps waiting for the request already made.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LocationPermissionChecker.MY_PERMISSIONS_REQUEST_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored and the activity stays open.
        if (requestCode == LocationPermissionChecker.MY_PERMISSIONS_REQUEST_LOCATION) {
            // An empty result means the request was interrupted, which counts as denied.
            finishWith(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun finishWith(granted: Boolean) {
        // The intent carries only the action and no extras; it is sent before finish.
        sendBroadcast(Intent(
            if (granted) LocationPermissionChecker.BROADCAST_PERMISSIONS_GRANTED
            else LocationPermissionChecker.BROADCAST_PERMISSIONS_DENIED
        ))
        finish()
    }
}
