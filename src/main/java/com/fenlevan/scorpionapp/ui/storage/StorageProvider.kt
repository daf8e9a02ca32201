package com.fenlevan.scorpionapp.ui.storage

import android.content.Context
import android.content.SharedPreferences
import com.fenlevan.melratec.crashdetection.RSTSecureStorageProvider

/**
 * Key-value store behind SettingsManager, CredentialsManager and the crash detection settings: one
 * private SharedPreferences file. Writes are applied asynchronously but read back at once.
 */
class StorageProvider(context: Context) : RSTSecureStorageProvider {

    /**
     * One file for every caller, so keys from the different managers share one namespace and must
     * not collide.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so a later read gives the caller's default.
     */
    override fun setString(key: String, value: String?) {
        if (value == null) {
            // apply writes to disk in the background; reads see the change at once from memory.
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }

    /**
     * A value of another type stored under the same key makes this read throw ClassCastException.
     */
    override fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    fun setBoolean(key: String, value: Boolean) =
        preferences.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun setInt(key: String, value: Int) =
        preferences.edit().putInt(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun setLong(key: String, value: Long) =
        preferences.edit().putLong(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    companion object {
        // Changing this name starts from empty settings and leaves the old file behind.
        private const val PREFERENCES_NAME = "scorpionapp_settings"
    }
}
