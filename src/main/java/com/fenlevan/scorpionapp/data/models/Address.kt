/*
 * Holds a single address text, null until it is set.
 */
package com.fenlevan.scorpionapp.data.models

class Address {
    var address: String? = null
}
