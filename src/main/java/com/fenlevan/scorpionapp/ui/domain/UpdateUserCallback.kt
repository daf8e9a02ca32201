/*
 * Turns an API reply into a Driver for a caller-supplied success lambda by unwrapping the reply's
 * "data" object, then its nested "driver" object. Any missing or malformed level becomes an empty
 * object.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.DriverDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapObject
import org.json.JSONObject

/**
 * Implements the function type itself, so an instance can be passed wherever a response callback
 * lambda is expected.
 */
internal class UpdateUserCallback(private val success: (driver: Driver) -> Unit) : (APIResponse) -> Unit {

    override fun invoke(response: APIResponse) {
        // A missing or malformed entry falls back to an empty object
        val data = response.data?.let {
            try {
                it.getJSONObject("data").unwrapObject()
            } catch (e: Exception) {
                JSONObject()
            }
        }
        // Runs only when the first level produced an object, so a null response.data leaves
        // driverJson null.
        val driverJson = data?.let {
            try {
                it.getJSONObject("driver").unwrapObject()
            } catch (e: Exception) {
                JSONObject()
            }
        }
        val driver = DriverDeserializer().read(driverJson!!)
        success(driver)
    }
}
