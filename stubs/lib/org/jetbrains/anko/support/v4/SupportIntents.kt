// Stand-in for Anko (org.jetbrains.anko), which no registry here serves.
// Written from the app's own calls only: just the members it uses, with the signatures its call sites need.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

/** Starts [T] from this fragment with [params] as extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))

/** Starts [T] with [params] as extras; the result comes back to this fragment's onActivityResult. */
@Suppress("DEPRECATION")
inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(requireActivity(), T::class.java, params), requestCode)
