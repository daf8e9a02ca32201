package com.fenlevan.melratec.crashdetection.domain

/**
 * Results arrive through callbacks. The error callbacks are nullable, so callers may pass null for
 * them.
 */
class RATSRepository(val credentials: RATSCredentials) {
    fun getToken(userId: Int, success: (String) -> Unit, error: (() -> Unit)?) {

    }

    fun sendSMSVerification(phone: String) {

    }

    fun verifyCode(code: String, phone: String, success: () -> Unit, error: (() -> Unit)?) {

    }
}
