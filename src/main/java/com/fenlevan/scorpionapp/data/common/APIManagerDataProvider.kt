package com.fenlevan.scorpionapp.data.common

/**
 * Supplies the host used for every request and the optional auth token.
 */
interface APIManagerDataProvider {
    fun getToken(): String?
    fun getBaseUrl(): String
}
