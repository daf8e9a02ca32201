package com.fenlevan.melratec.crashdetection

/**
 * Used for storing secure data
 */
interface RSTSecureStorageProvider {
    /**
     * Set string for key and save it
     */
    fun setString(key: String, value: String?)

    /**
     * Get string for key
     */
    fun getString(key: String, defaultValue: String?): String?
}
