/*
 * Holds the payments service address, bearer token and package name.
 */
package com.fenlevan.melratec.crashdetection.domain

data class RATSCredentials(
    val paymentsUrl: String,
    val paymentsToken: String,
    val paymentsPackage: String
)
