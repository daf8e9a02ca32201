/*
 * Fetches driver-behaviour data over GET requests made through the injector's API manager:
 * aggregated vehicle scores, and the journeys of one vehicle. Results and failures both come back
 * through callbacks. Each request carries a freshly signed HS256 token built from the current
 * user's id. On success, the inner "data" object of the response is handed to a model
 * deserializer. Both fetch methods send the same query: a fixed limit of 100, the from/to range
 * passed through the utc extension, and the page number.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleJourneyListDeserializer
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreList
import com.fenlevan.scorpionapp.data.models.BehaviourVehicleScoreListDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.utc

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import org.json.JSONObject

object DriverBehaviourRespository {

    /**
     * Builds the score list from the "aggregated_scores" object inside the unwrapped data. The
     * rest of the data object is ignored.
     */
    fun getVehicles (
        page: Int? = 0, from: String, to: String,
        success: (BehaviourVehicleScoreList) -> Unit,
        error: (APIError) -> Unit
    ) {
        val injector = Injector.getInstance()

        // The token is built on every call, so each request is signed anew rather than reusing an
        // earlier token.
        injector.apiManager.request (
            url = "api.tracking.example",
            token = buildJWSToken(),
            method = APIRequestMethod.GET,
            path = "api/v1/journeys",
            query = mapOf<String, String>("limit" to "100", "from" to from.utc, "to" to to.utc, "page" to page.toString()),
            body = null,
            success = { apiResponse: APIResponse ->
                // The response wraps its content in a "data" object; an unreadable one falls back to an empty object
                val body: JSONObject? = apiResponse.data?.let { data ->
                    try {
                        data.getJSONObject("data").unwrapObject()
                    } catch (e: Exception) {
                        JSONObject()
                    }
                }
                val deserializer = BehaviourVehicleScoreListDeserializer()
                success (deserializer.read(body?.getJSONObject("aggregated_scores")!!))
            },
            error = error
        )
    }

    /**
     * Sends the vehicle id as part of the path. Unlike getVehicles, it passes the whole unwrapped
     * data object to the journey deserializer.
     */
    fun getVehicleJourneys (
        vehicleId: Int, page: Int? = 0, from: String, to: String,
        success: (BehaviourVehicleJourneyList) -> Unit,
        error: (APIError) -> Unit
    ) {
        val injector = Injector.getInstance()

        injector.apiManager.request (
            url = "api.tracking.example",
            token = buildJWSToken(),
            method = APIRequestMethod.GET,
            path = "api/v1/vehicles/$vehicleId",
            query = mapOf<String, String> (
                "limit" to "100",
                "from" to from.utc,
                "to" to to.utc,
                "page" to page.toString()
            ),
            body = null,
            success = { apiResponse: APIResponse ->
                // The response wraps its content in a "data" object; an unreadable one falls back to an empty object
                val body: JSONObject? = apiResponse.data?.let { data ->
                    try {
                        data.getJSONObject("data").unwrapObject()
                    } catch (e: Exception) {
                        JSONObject()
                    }
                }
                val deserializer = BehaviourVehicleJourneyListDeserializer()
                success (deserializer.read(body!!))
            },
            error = error
        )
    }

    // Generate JWS jwtToken for Driver Style API

    private fun buildJWSToken () : String {
        // Expects a signed-in user in settings; the non-null assertion on settings.user throws if
        // none is set.
        val injector = Injector.getInstance()
        val settings = injector.settings
        val driverStyleAPIKey = "DRIVER_STYLE_API_KEY_PLACEHOLDER"
        val driverStyleSigningKey = "DRIVER_STYLE_SIGNING_KEY_PLACEHOLDER"
        // Nests both claims under a single "payload" key, so a decoded token carries
        // payload.user_id and payload.api_key rather than top-level claims.
        val tokenPayload = mapOf<String, Any>(
            "payload" to mapOf<String, Any>(
                "user_id" to settings.user!!.id,
                "api_key" to driverStyleAPIKey
            )
        )

        // Issuer and audience hold the same name. The key is signed as the UTF-8 bytes of the
        // signing string, and compact() returns the dot-separated header, payload and signature.
        return Jwts.builder()
            .setIssuer("scorpion_driver_style_api")
            .setAudience("scorpion_driver_style_api")
            .addClaims(tokenPayload)
            .signWith(SignatureAlgorithm.HS256, driverStyleSigningKey.toByteArray())
            .compact()
    }

}
