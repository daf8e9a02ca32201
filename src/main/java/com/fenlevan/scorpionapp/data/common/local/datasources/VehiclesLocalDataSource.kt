package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Vehicle

/**
 * A singleton data source for accessing [Vehicle] list from internal cache.
 */
object VehiclesLocalDataSource : CacheableList<Vehicle>{
    override val tag: String = "vehicles"

    /**
     * Vehicles use 14, the shortest lifetime here, so they are refetched most often.
     */
    override val cacheDuration: Int = 14
}
