package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.VehicleGroup

/**
 * A singleton data source for accessing [VehicleGroup] list from internal cache.
 */
object VehicleGroupsLocalDataSource : CacheableList<VehicleGroup>{
    override val tag: String = "vehicle_groups"

    /**
     * Groups change less than vehicles, so they keep 600 rather than 14.
     */
    override val cacheDuration: Int = 600
}
