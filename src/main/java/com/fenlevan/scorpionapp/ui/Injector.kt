/*
 * Holds one shared set of app-wide services. The companion instance is filled by init with the
 * storage provider, the resource provider and the App, and the lazy managers read those fields on
 * first access. So init must run before settings, credentials, apiManager or context is touched.
 * apiManager pulls settings in turn, so both share one SettingsManager. rstManager stays null
 * until initRSTManager builds it, and that call also needs init to have run.
 */
package com.fenlevan.scorpionapp.ui

import android.content.Context

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.ui.domain.polling.PollHelper
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.ResourceProvider
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.storage.StorageProvider
import com.fenlevan.melratec.crashdetection.RSTManager
import com.fenlevan.melratec.crashdetection.RSTNotificationsOptions
import com.fenlevan.melratec.crashdetection.RSTSecureStorageProvider
import com.fenlevan.melratec.crashdetection.domain.RATSCredentials

class Injector {
    companion object {
        val instance = Injector()

        /** The same instance under the Java-style name most callers use. */
        @JvmName("instanceAccessor")
        fun getInstance() = instance
    }

    lateinit var app: App

    lateinit var resources: ResourceProvider
    lateinit var storageProvider: StorageProvider

    /**
     * Built once on first read. Reading it before init throws, because storageProvider and
     * resources are lateinit.
     */
    val settings by lazy { SettingsManager(storageProvider, resources) }
    val credentials by lazy { CredentialsManager(storageProvider) }
    val apiManager by lazy { APIManager(settings, false) }
    val pollHelper = PollHelper()

    /**
     * Null until initRSTManager runs, and each later call replaces the previous manager.
     */
    var rstManager: RSTManager? = null

    /**
     * Prefers the activity that App reports as current and falls back to the application context
     * when that is null. Reading it before init throws, since app is lateinit.
     */
    val context get() = app.currentActivity ?: app.applicationContext

    /**************************************************************
     * Functions
     **************************************************************/

    fun init(
        storageProvider: StorageProvider, resources: ResourceProvider, app: App,
    ) {
        this.storageProvider = storageProvider
        this.resources = resources
        this.app = app
    }

    /**
     * Reads storageProvider, so init must come first. The provider given to init must also
     * implement RSTSecureStorageProvider, or the cast below throws ClassCastException.
     */
    fun initRSTManager(
        userId: Int, context: Context,
    ) {
        // Build initialisation data
        val credentials = RATSCredentials(
            "https://payments.example/",
            "YOUR_RAT_API_KEY",
            "YOUR_RAT_HASH_ID",
        )

        val notificationsOptions = RSTNotificationsOptions(
            channelId = "adventure_dallarix_notifications",
            channelTitle = context.getString(R.string.crash_detection_title),
            notificationTitle = context.getString(R.string.crash_notification),
            ttsText = context.getString(R.string.crash_tts_crash_detected)
        )

        // Create manager
        val manager = RSTManager(
            context = context,
            debug = false,
            brand = "TRAKKING",
            userId = userId,
            ratsCredentials = credentials,
            securedStorageProvider = storageProvider as RSTSecureStorageProvider,
            notificationOptions = notificationsOptions,
        )

        rstManager = manager
    }



}
