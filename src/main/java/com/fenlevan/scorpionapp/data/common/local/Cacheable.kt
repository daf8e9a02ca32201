package com.fenlevan.scorpionapp.data.common.local

/**
 * Represents a collection of objects that can exist in cache
 */

interface Cacheable {

    val tag: String

    /** Duration of the cache-validity */
    val cacheDuration: Int

    /** Determines if the cache is still valid */
    fun isCacheValid(storage: CacheableStorage): Boolean {
        // Valid only while the stored expiry, in seconds, is strictly in the future; an expiry of
        // 0 is always in the past.
        return storage.getCacheTime(tag) > System.currentTimeMillis() / 1000
    }

    /** Invalidates the association in cache */
    fun invalidateCache(storage: CacheableStorage) {
        storage.setCacheTime(this.tag, 0)
    }

    /** Dictates that the cache has been refreshed */
    fun cacheRefreshed(storage: CacheableStorage) {
        // Expiry is now plus the duration, e.g. now 1000 s with duration 60 gives 1060.
        storage.setCacheTime(
            this.tag,
            (System.currentTimeMillis() / 1000) + this.cacheDuration
        )
    }

    fun setObject(obj: Any?, storage: CacheableStorage) {
        // The expiry is refreshed even when obj is null, although setValue then stores nothing.
        this.cacheRefreshed(storage)
        StorageManager.instance.setValue(tag, obj)
    }
}
