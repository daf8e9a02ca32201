package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Driver

/**
 * A singleton data source for accessing [Driver] list from internal cache.
 */
object DriverLocalDataSource : CacheableList<Driver>{
    override val tag: String = "driver"

    /**
     * Drivers share the 600 lifetime used by customers and vehicle groups.
     */
    override val cacheDuration: Int = 600
}
