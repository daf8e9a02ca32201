/*
 * Carries the token string that AuthDeserializer fills in; it is null until set.
 */
package com.fenlevan.scorpionapp.data.models

class Auth {
    var token: String? = null
}
