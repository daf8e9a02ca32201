/*
 * Looks up a street address for a coordinate pair by sending a GET to the geocode endpoint with
 * the current user's token and identifiers, then reads the reply's "address" object into a string.
 * Results come back only through callbacks. The success lambda receives the address text. Both
 * request failures and replies without an address go to the optional error lambda.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.AddressDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONObject

object GeocodingRepository {
    fun getAddress(lat: Double, lng: Double, success: (String) -> Unit, error: ((APIError) -> Unit)?) {
        // The user is read once so that both id parameters come from the same object; with no
        // signed-in user, both are sent as empty strings.
        val user = Injector.getInstance().settings.user
        Injector.getInstance().apiManager.request(
            "api.fleet-service.example",
            Injector.getInstance().settings.getToken(),
            APIRequestMethod.GET,
            "api/v1/geocode",
            mapOf(
                "lat" to lat.toString(),
                "lng" to lng.toString(),
                "service" to "fms_android",
                "user_id" to (user?.id?.toString() ?: ""),
                "customer_id" to (user?.customerId?.toString() ?: "")
            ),
            null,
            { response ->
                // A missing or malformed entry falls back to an empty object
                val data = response.data?.let {
                    try {
                        it.getJSONObject("address").unwrapObject()
                    } catch (e: Exception) {
                        JSONObject()
                    }
                }
                val address = AddressDeserializer().read(data!!)
                // A reply without an address goes to error instead of success, so callers receive
                // only a non-null string.
                address.address?.let(success) ?: error?.invoke(APIError("No address found", response.statusCode))
            },
            error
        )
    }
}
