/*
 * Runs a PollObject of the given class in a loop on a Handler. Each tick creates a fresh instance
 * with the no-argument constructor, gives it the listener and starts it. The next tick is
 * scheduled only after that poll calls its completion, so runs never overlap. Handler() binds to
 * the calling thread's Looper, so start needs a thread that has one.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import android.os.Handler
import com.fenlevan.scorpionapp.data.common.APIError

class PollManager(private val pollClass: Class<*>, private val pollInterval: Long) {
    private var timerHandler: Handler? = null
    private var timerRunnable: Runnable? = null

    fun start(onPollListener: ((success: Boolean, error: APIError?) -> Unit)? = null): PollManager {
        startPolling(onPollListener)
        return this
    }

    private fun startPolling(onPollListener: ((success: Boolean, error: APIError?) -> Unit)?) {
        if (timerHandler == null) {
            timerHandler = Handler()
        }

        if (timerRunnable == null) {
            timerRunnable = object : Runnable {
                override fun run() {
                    val runnable: Runnable = this
                    try {
                        (pollClass.newInstance() as PollObject).apply {
                            setPollListener(onPollListener)
                            // Schedule the next poll once this one has completed
                            start {
                                // The interval is in seconds, so 60 becomes a 60000 ms delay.
                                timerHandler?.postDelayed(runnable, pollInterval * 1000)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        timerHandler!!.post(timerRunnable!!)
    }

    /**
     * pause and resume need start to have run without a later stop, because timerRunnable is
     * dereferenced with !!.
     */
    fun pause() {
        timerHandler?.removeCallbacks(timerRunnable!!)
    }

    fun resume() {
        timerHandler?.post(timerRunnable!!)
    }

    fun stop() {
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        timerHandler = null
        timerRunnable = null
    }
}
