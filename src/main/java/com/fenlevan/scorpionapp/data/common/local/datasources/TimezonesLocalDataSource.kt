package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableObject
import com.fenlevan.scorpionapp.data.models.Timezones

/**
 * A singleton data source for accessing [Timezones] from internal cache.
 */
object TimezonesLocalDataSource : CacheableObject<Timezones> {
    override val tag: String = "timezones"

    //cacheDuration = forever
    override val cacheDuration: Int = Int.MAX_VALUE
}
