package com.fenlevan.scorpionapp.data.common.local

/**
 * Contract for storing when cacheable classes should be invalidated
 */

interface CacheableStorage {

    /** Returns the time (seconds) that the cache should be invalidated */
    fun getCacheTime(tag: String): Long

    /** Sets the time (seconds) that the cache should be invalidated */
    fun setCacheTime(tag: String, time: Long)

}
