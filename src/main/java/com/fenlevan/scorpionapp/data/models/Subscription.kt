package com.fenlevan.scorpionapp.data.models

/**
 * A unit's subscription; start and end are "yyyy-MM-dd" text, length is in months.
 */
class Subscription {
    var unitId: Int = 0
    var customerId: Int = 0
    /**
     * Length counts months; start and end stay text, not parsed dates.
     */
    var length: Int? = null
    var start: String? = null
    var end: String? = null
    var monitored: Int? = null
    var paypalSubscribedId: String? = null
    var status: String? = null
    var invoiced: Int? = null
}
