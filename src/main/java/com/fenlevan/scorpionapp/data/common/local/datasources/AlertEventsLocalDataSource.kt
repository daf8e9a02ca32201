package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.AlertEvent

/**
 * A singleton data source for accessing [AlertEvent] list from internal cache.
 */
object AlertEventsLocalDataSource : CacheableList<AlertEvent>{
    override val tag: String = "alert_events"

    /**
     * Alert events keep the shortest cache lifetime after vehicles' 14, far below the 600 that
     * customers use.
     */
    override val cacheDuration: Int = 29
}
