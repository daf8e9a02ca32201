/*
 * Declares the mutable profile fields, including distance units and timezone, any account holder
 * must expose.
 */
package com.fenlevan.scorpionapp.data.interfaces

import com.fenlevan.scorpionapp.data.models.User

interface AccountHolder {
    var id: Int
    var firstName: String
    var lastName: String
    var mobilePhone: String
    var email: String
    var distanceUnits: User.DistanceUnits
    var timezone: String
}
