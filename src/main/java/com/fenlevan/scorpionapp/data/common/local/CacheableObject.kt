package com.fenlevan.scorpionapp.data.common.local

/**
 * Represents a single object that can exist in cache
 */

interface CacheableObject<T> : Cacheable {

    /** Returns the object that this cacheable class corresponds to */
    fun getObject(): T? {
        return StorageManager.instance.getValue(this.tag)
    }

    /** Returns true if this object is currently cached */
    fun isCached(storage: CacheableStorage): Boolean {
        // Uses identity against null, so any stored value, including an empty one, counts as
        // present.
        return this.getObject() !== null && this.isCacheValid(storage)
    }
}
