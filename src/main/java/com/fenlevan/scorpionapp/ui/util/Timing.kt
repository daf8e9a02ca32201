/*
 * Measures the time from construction to each log call and writes it, in whole milliseconds, to
 * the error log.
 */
package com.fenlevan.scorpionapp.ui.util

import android.util.Log

class Timing {
    private val startTime = System.nanoTime()

    fun log(tag: String) {
        val duration = System.nanoTime() - startTime // divide by 1000000 to get milliseconds.

        Log.e("ERROW", "$tag took: ${duration / 1000000} ms")
    }
}
