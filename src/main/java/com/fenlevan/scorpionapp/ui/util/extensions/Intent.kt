package com.fenlevan.scorpionapp.ui.util.extensions

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import org.jetbrains.anko.internals.AnkoInternals
import java.io.Serializable

/**
 * An intent with [action] (none when null) carrying [params] as extras, e.g. for a broadcast or
 * an activity result.
 */
fun AnkoInternals.createIntent(action: String?, vararg params: Pair<String, Any?>): Intent =
    createIntent(action, params)

// Named apart on the JVM, where a vararg is an array too.
@JvmName("createIntentFromArray")
fun AnkoInternals.createIntent(action: String?, params: Array<out Pair<String, Any?>>): Intent =
    Intent(action).putExtras(params)

/**
 * An intent with no action carrying [params] as extras, e.g. for an activity result.
 */
fun createIntent(vararg params: Pair<String, Any?>): Intent = Intent().putExtras(params)

/**
 * Puts each value with the putExtra overload of its type; throws for a type an Intent cannot hold.
 */
private fun Intent.putExtras(params: Array<out Pair<String, Any?>>): Intent {
    // Order matters: String before CharSequence, Bundle before Parcelable and Parcelable before
    // Serializable, so the most specific overload wins.
    for ((key, value) in params) {
        when (value) {
            // The cast picks one putExtra overload; the key is then present with a null value.
            null -> putExtra(key, null as Serializable?)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is String -> putExtra(key, value)
            is CharSequence -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra \"$key\" has unsupported type ${value.javaClass.name}")
        }
    }
    // Returns the same intent for chaining.
    return this
}
