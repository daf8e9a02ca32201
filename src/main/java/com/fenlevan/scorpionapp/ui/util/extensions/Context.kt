package com.fenlevan.scorpionapp.ui.util.extensions

import android.app.Activity
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

/**
 * The activity this context belongs to, found through any context wrappers; null for the
 * application context or an activity that is not an AppCompatActivity.
 */
val Context.activity: AppCompatActivity?
    get() {
        // A non-AppCompat activity is still a ContextWrapper, so the walk passes through its base
        // context and ends in null.
        var context: Context? = this
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) return context
            context = context.baseContext
        }
        return null
    }

/**
 * The fragment manager of this context's activity; null when there is no activity.
 */
val Context.supportFragmentManager: FragmentManager?
    get() = activity?.supportFragmentManager

/**
 * Height in pixels of the area the app's windows may use, without the system bars.
 */
val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * Width in pixels from the resources' display metrics, like screenHeight.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * Height in pixels of the theme's action bar; 0 when the theme defines none.
 */
fun Context.getActionBarHeight(): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
        // The theme value is a dimension, e.g. 56dp at density 3 gives 168 px.
        TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
    } else {
        0
    }
}

/**
 * Full height in pixels of the display, system bars included.
 */
@Suppress("DEPRECATION")
val Activity.realScreenHeight: Int
    get() = DisplayMetrics().also { windowManager.defaultDisplay.getRealMetrics(it) }.heightPixels

/**
 * True when the display keeps room for on-screen navigation buttons below the app.
 */
val Activity.hasNavBar: Boolean
    get() = realScreenHeight > screenHeight

/**
 * The activity's content view container, to which views can be added above the layout.
 */
fun Activity.getRootView(): ViewGroup = findViewById(android.R.id.content)

/**
 * Inflates [resource] with [params] and adds it to [root]; returns the inflated view itself.
 */
fun LayoutInflater.inflate(resource: Int, root: ViewGroup?, params: ViewGroup.LayoutParams): View {
    // Not attached on inflation, so the inflated view is returned rather than root, and [params]
    // replace the layout params from XML.
    val view = inflate(resource, root, false)
    root?.addView(view, params)
    return view
}

/**
 * Hides the soft keyboard of this context's activity; does nothing without an activity.
 */
fun Context.closeKeyboard() {
    val host = activity ?: return
    // With nothing focused the decor view is used; it belongs to the same window, so its token
    // hides the keyboard too.
    val view = host.currentFocus ?: host.window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Shows the soft keyboard for [view], which should have focus.
 */
fun Context.openKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Opens a maps app at the given coordinates.
 */
fun Context.openMap(lat: Double, lng: Double) {
    // The q part drops a pin at the point. With no app for geo: URIs, startActivity throws
    // ActivityNotFoundException.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng")))
}

/**
 * Opens the Play Store page of the app [packageName], on the web when no store app is installed.
 */
fun Context.openPlayStore(packageName: String) {
    try {
        // Only a store app handles market: links; without one, ActivityNotFoundException sends the
        // user to the web page.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}

/**
 * Asks for the device's lock screen credential (PIN, pattern or password); the result comes back
 * to [activity]'s onActivityResult under [requestCode]. Calls [onUnavailable] instead when the
 * device has no secure lock screen.
 */
@Suppress("DEPRECATION")
fun openDeviceCredential(activity: Activity, requestCode: Int, title: String, message: String, onUnavailable: () -> Unit) {
    val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    val intent = keyguardManager.createConfirmDeviceCredentialIntent(title, message)
    // The keyguard gives no intent when the device has no secure lock screen.
    if (intent == null) {
        onUnavailable()
    } else {
        activity.startActivityForResult(intent, requestCode)
    }
}

// Java-style getter names that callers use for the properties above.
@JvmName("activityOf")
fun Context.getActivity(): AppCompatActivity? = activity

/**
 * Without its own JVM name this would clash with the property's getter of the same signature.
 */
@JvmName("supportFragmentManagerOf")
fun Context.getSupportFragmentManager(): FragmentManager? = supportFragmentManager

/**
 * Separate JVM name to avoid a clash with the screenHeight getter.
 */
@JvmName("screenHeightOf")
fun Context.getScreenHeight(): Int = screenHeight

/**
 * Separate JVM name to avoid a clash with the realScreenHeight getter.
 */
@JvmName("realScreenHeightOf")
fun Activity.getRealScreenHeight(): Int = realScreenHeight
