package com.fenlevan.scorpionapp.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.storage.ResourceProvider
import com.fenlevan.scorpionapp.ui.storage.StorageProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * The application: sets up the Injector and the app-wide libraries before any activity starts, and
 * keeps track of the activity in front.
 */
class App : Application() {

    companion object {
        lateinit var instance: App
            private set

        /** The same instance under the Java-style name some callers use. */
        @JvmName("instanceAccessor")
        fun getInstance() = instance

        /** Version name and code as shown in the menus, e.g. "1.0.7(259)". */
        val versionString = "${BuildConfig.VERSION_NAME}(${BuildConfig.VERSION_CODE})"

        val appName: String
            get() = instance.appName

        /**
         * Starts over from the launch screen in a new task, dropping every activity of the old one.
         */
        fun restart() {
            // NEW_TASK lets the application context start an activity; CLEAR_TASK drops the old
            // back stack.
            val intent = Intent(instance, LaunchActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            instance.startActivity(intent)
        }
    }

    /**
     * The most recently created or resumed activity; null once it is destroyed and before the
     * first one.
     */
    var currentActivity: Activity? = null
        private set

    // Activities between onStart and onStop; none means the app is in the background.
    private var startedActivities = 0

    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    val appName: String
        get() = getString(R.string.app_name)

    override fun onCreate() {
        super.onCreate()
        // instance is set before anything else, so code run by Injector.init or the libraries
        // below can already reach App.instance.
        instance = this

        Injector.instance.init(StorageProvider(this), ResourceProvider(resources), this)

        Iconify.with(FontAwesomeModule())
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath(BuildConfig.DEFAULT_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Also set on creation, so an activity that has been created but not yet resumed
                // already counts as current.
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Only cleared when the destroyed activity is still the current one, so a newer
                // current activity is kept.
                if (currentActivity === activity) currentActivity = null
            }
        })
    }

    /**
     * Started activities are counted rather than resumed ones. When going from A to B, B starts
     * before A stops (1, 2, then 1), so the count never reaches 0 and the switch never reads as
     * background.
     */
    fun isOnBackground(): Boolean = startedActivities <= 0

    /**
     * Sends a broadcast with the given action and string extras to the app's receivers.
     */
    fun sendBroadcast(action: String, vararg extras: Pair<String, String?>) {
        val intent = Intent(action)
        // A null value is put as a null string extra.
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        sendBroadcast(intent)
    }
}
