// Stand-in for Anko (org.jetbrains.anko), which no registry here serves.
// Written from the app's own calls only: just the members it uses, with the signatures its call sites need.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import org.jetbrains.anko.internals.AnkoInternals

private const val TAG = "Anko"

/** An explicit intent for [T] carrying [params] as extras. */
inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

/** Starts [T] with [params] as extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Starts [T] with [params] as extras; the result comes back to this activity's onActivityResult. */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

/** Opens [url] with ACTION_VIEW; false when no app can handle it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "No activity to browse $url", e)
        false
    }
}

/** Calls [number] with ACTION_CALL (needs the CALL_PHONE permission); false when it could not be started. */
fun Context.makeCall(number: String): Boolean {
    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
    // Other exceptions propagate here; Anko returns false for any exception.
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "No activity to call $number", e)
        false
    } catch (e: SecurityException) {
        Log.w(TAG, "Not allowed to call $number", e)
        false
    }
}
