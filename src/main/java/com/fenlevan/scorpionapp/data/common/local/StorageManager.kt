/*
 * Keeps values in memory, keyed by tag, in one shared instance that the cacheable interfaces read
 * and write.
 */
package com.fenlevan.scorpionapp.data.common.local

/**
 * Class to manage local storage objects
 * This is a singleton class.
 */

class StorageManager private constructor() {

    private val data: HashMap<String, Any?>

    init {
        this.data = hashMapOf()
    }

    fun <T> getValue(key: String): T? {
        return this.data[key] as? T
    }

    fun <T> getList(key: String): List<T> {
        return if(this.data[key] == null) listOf() else (this.data[key] as List<T>)
    }

    fun setValue(key: String, obj: Any?) {
        // A null value never overwrites or clears an existing entry.
        if (obj == null) return
        this.data[key] = obj
    }

    companion object {
        val instance: StorageManager = StorageManager()
    }
}
