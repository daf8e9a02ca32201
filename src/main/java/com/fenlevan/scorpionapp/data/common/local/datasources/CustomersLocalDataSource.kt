package com.fenlevan.scorpionapp.data.common.local.datasources

import com.fenlevan.scorpionapp.data.common.local.CacheableList
import com.fenlevan.scorpionapp.data.models.Customer

/**
 * A singleton data source for accessing [Customer] list from internal cache.
 */
object CustomersLocalDataSource : CacheableList<Customer>{
    /**
     * Each data source here has its own distinct tag; this one is singular, unlike most.
     */
    override val tag: String = "customer"

    /**
     * Same lifetime as drivers and vehicle groups, in the unit CacheableList expects.
     */
    override val cacheDuration: Int = 600
}
