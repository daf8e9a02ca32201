package com.fenlevan.scorpionapp.ui.util

import android.util.Log

object JLog {

    /**
     * Logs the string [string] to the console with the "ERROW" tag. Use this for debugging.
     */
    fun e(string: String) {
        // Every message goes to error level under one tag, so it is easy to filter.
        Log.e("ERROW", string)
    }
}
