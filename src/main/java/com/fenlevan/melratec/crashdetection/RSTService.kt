package com.fenlevan.melratec.crashdetection

import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.WindowManager
import com.fenlevan.melratec.crashdetection.extensions.sendOngoingNotification
import java.util.Locale

/**
 * Service for playing sounds and notifications
 */
internal class RSTService : Service() {
    /**
     * These codes are the what values RSTServiceMessenger sends, so both sides must keep the same
     * numbers.
     */
    companion object {
        const val START_SOUNDS = 1
        const val STOP_SOUNDS = 2
    }

    private var soundThread: Thread? = null
    private var keyguardLock: KeyguardManager.KeyguardLock? = null
    private val messenger = Messenger(IncomingHandler())
    private var brand: String = ""
    private var channelId: String = ""
    private var channelTitle: String = ""
    private var ttsText: String = ""
    private var notificationText: String = ""

    /**
     * Implements [Service]
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Get information for notifications
        brand = intent?.getStringExtra("brand") ?: ""
        // A missing extra becomes an empty string, so later notifications and speech get empty
        // text rather than null.
        channelId = intent?.getStringExtra("channelId") ?: ""
        channelTitle = intent?.getStringExtra("channelTitle") ?: ""
        ttsText = intent?.getStringExtra("ttsText") ?: ""
        notificationText = intent?.getStringExtra("notificationText") ?: ""

        // Return binder
        return messenger.binder
    }

    /**
     * Handler for handle incoming messages
     */
    internal inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                START_SOUNDS -> start()
                STOP_SOUNDS -> stop()
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Start sounds
     */
    fun start() {
        // Stopping first cancels old notifications and interrupts any running thread, so a
        // repeated start never leaves two countdowns running.
        stop()
        soundThread = SoundThread()
        soundThread!!.start()
    }

    /**
     * Stop sounds
     */
    fun stop() {
        val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        // The interrupt makes the thread's pending sleep throw, and the catch in run ends the
        // thread quietly.
        soundThread?.interrupt()
    }

    /**
     * Thread for starting async processes
     */
    internal inner class SoundThread : Thread() {
        override fun run() {
            super.run()
            try {
                // Start TTS
                var textToSpeech: TextToSpeech? = null
                textToSpeech = TextToSpeech(
                        this@RSTService) { initStatus ->
                    textToSpeech!!.language = Locale.UK
                    // The text is queued twice, 5 seconds apart, and only after the engine reports
                    // its init status; the waits run on their own thread, not the main thread that
                    // reports it.
                    Thread {
                        for (i in listOf(0, 1)) {
                            textToSpeech!!.speak(ttsText, TextToSpeech.QUEUE_ADD, null, null)
                            sleep(5000)
                        }
                    }.start()
                }

                // The 11 second wait covers both 5 second pauses of the speaking thread before the
                // engine is shut down.
                sleep(11000)

                // Release TTS engine
                textToSpeech.shutdown()

                // Countdown notifications
                for (i in 110 downTo 0) {
                    sendNotification(i.toString())
                    turnScreenOn()
                    sleep(1000)
                }
            } catch (e: Exception) {
            }
            // The lock screen comes back once the countdown ends or is stopped
            keyguardLock?.let { it.javaClass.getMethod("reenableKeyguard").invoke(it) }
        }
    }

    /**
     * Method for sending notifications
     */
    private fun sendNotification(seconds: String) {
        // Each "_seconds" in the text is replaced by the count, so "Call in _seconds" at 42
        // becomes "Call in 42".
        applicationContext.sendOngoingNotification(
                title = brand,
                text = notificationText.replace("_seconds", seconds),
                icon = R.drawable.icn_crash_notification,
                channelId = channelId,
                channelTitle = channelTitle
        )
    }

    /**
     * Turn on screen
     */
    private fun turnScreenOn() {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // One lock for all ticks, so the sound thread can re-enable what it disabled.
        if (keyguardLock == null) keyguardLock = keyguardManager.newKeyguardLock("keyguard")
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager;
        // The wake lock is held for 1000 ms, which matches the one second tick of the countdown
        // loop.
        val wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        // Called by name: kotlinc reading class files the old way (pom) sees no members of inner
        // classes such as KeyguardLock and WakeLock.
        keyguardLock!!.javaClass.getMethod("disableKeyguard").invoke(keyguardLock);
        wl.javaClass.getMethod("acquire", Long::class.javaPrimitiveType).invoke(wl, 1000L);

        val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                150,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        )

        params.gravity = Gravity.CENTER
    }
}
