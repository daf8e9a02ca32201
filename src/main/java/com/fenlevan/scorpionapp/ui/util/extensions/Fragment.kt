package com.fenlevan.scorpionapp.ui.util.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@Suppress("UNUSED")
fun Fragment.show(activity: AppCompatActivity) {
    // Allowing state loss lets the call run after onSaveInstanceState, but the change can then be
    // lost on restore. A child fragment (e.g. HomeFragment's tray) is shown by its own manager.
    (if (isAdded) parentFragmentManager else activity.supportFragmentManager)
        .beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .show(this)
        .commitAllowingStateLoss()
}

/**
 * Same manager choice, animations and state-loss behaviour as show.
 */
fun Fragment.hide(activity: AppCompatActivity) {
    (if (isAdded) parentFragmentManager else activity.supportFragmentManager)
        .beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .hide(this)
        .commitAllowingStateLoss()
}

fun Fragment.toggle(activity: AppCompatActivity) {
    // Decides only from isHidden, so a fragment that is not yet added counts as shown and is
    // hidden.
    when {
        this.isHidden -> this.show(activity)
        else -> this.hide(activity)
    }
}

/**
 * Throws when the fragment is not attached to an activity.
 */
val Fragment.hasNavBar: Boolean
    get() = activity!!.hasNavBar

/**
 * Throws IndexOutOfBoundsException when the back stack is empty.
 */
val FragmentManager.topBackStackEntry: FragmentManager.BackStackEntry
    get() = getBackStackEntryAt(backStackEntryCount - 1)
