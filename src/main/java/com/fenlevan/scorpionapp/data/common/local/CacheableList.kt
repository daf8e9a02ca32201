package com.fenlevan.scorpionapp.data.common.local

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable

/**
 * Represents a collection of objects that can exist as a list in cache
 */

interface CacheableList<T> : Cacheable {
    
    /** Returns the list of objects that this cacheable class corresponds to */
    fun getList(): List<T> {
        return StorageManager.instance.getList(this.tag)
    }

    /** Returns the object corresponding to the ID */
    fun getObject(id: Int): T? {
        // Every stored element must implement IdReferenceable, otherwise this cast throws.
        return this.getList().find { (it as IdReferenceable).id == id }
    }
    
    /** Returns true if this collection exists in cache and is still valid */
    fun isCached(storage: CacheableStorage): Boolean {
        // An empty list counts as not cached even if the expiry is still in the future.
        return this.getList().isNotEmpty() && this.isCacheValid(storage)
    }
    
    /** Adds an item to this cacheable collection */
    fun addObject(obj: IdReferenceable, storage: CacheableStorage) {
        // An item with the same id replaces the old one in place, keeping its position; otherwise
        // it is appended.
        val index: Int = this.getList().indexOfFirst { (it as IdReferenceable).id == obj.id }
        val list = this.getList().toMutableList<Any?>()
        // Add or replace the object in the list
        if(index == -1) list.add(obj) else list[index] = obj
        // Cache the modified list
        setObject(list, storage)
    }
}
