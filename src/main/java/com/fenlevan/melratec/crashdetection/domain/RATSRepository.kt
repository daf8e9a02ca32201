package com.fenlevan.melratec.crashdetection.domain

import com.fenlevan.melratec.crashdetection.extensions.jsonOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/*
 * The payments service, at credentials.paymentsUrl (e.g. "https://payments.example/"). Every call is
 * a POST of a JSON body with "Authorization: Bearer <paymentsToken>":
 *   v1/token       {"user_id": Int, "package": paymentsPackage}                -> 200 {"token": String}
 *   v1/sms/send    {"phone": String, "package": paymentsPackage}               -> 200
 *   v1/sms/verify  {"code": String, "phone": String, "package": paymentsPackage} -> 200 {"verified": true}
 * Any other answer (e.g. no paid subscription for v1/token) or no answer at all is an error.
 */

/**
 * Results arrive through callbacks. The error callbacks are nullable, so callers may pass null for
 * them.
 */
class RATSRepository(val credentials: RATSCredentials) {
    fun getToken(userId: Int, success: (String) -> Unit, error: (() -> Unit)?) {
        post("v1/token", jsonOf("user_id" to userId, "package" to credentials.paymentsPackage)) { response ->
            val token = response?.opt("token")
            if (token is String) success(token) else error?.invoke()
        }
    }

    fun sendSMSVerification(phone: String) {
        post("v1/sms/send", jsonOf("phone" to phone, "package" to credentials.paymentsPackage)) {}
    }

    fun verifyCode(code: String, phone: String, success: () -> Unit, error: (() -> Unit)?) {
        post("v1/sms/verify", jsonOf("code" to code, "phone" to phone, "package" to credentials.paymentsPackage)) { response ->
            if (response?.optBoolean("verified") == true) success() else error?.invoke()
        }
    }

    /**
     * Sends [body] to [path] on a background thread, then hands the JSON object of an HTTP 200
     * answer, or null for anything else, to [done] on the main thread.
     */
    private fun post(path: String, body: JSONObject, done: (JSONObject?) -> Unit) {
        doAsync {
            val response = try {
                val connection = URL(credentials.paymentsUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Authorization", "Bearer " + credentials.paymentsToken)
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                if (connection.responseCode == HttpURLConnection.HTTP_OK)
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                else null
            } catch (e: Exception) {
                null
            }
            uiThread { done(response) }
        }
    }
}
