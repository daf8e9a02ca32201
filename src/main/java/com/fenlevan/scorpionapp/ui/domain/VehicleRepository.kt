/*
 * Wraps the vehicle endpoints. Each method sends one request through Injector.instance.apiManager
 * and reports back through success and error callbacks. Reads check VehiclesLocalDataSource first:
 * getVehicles returns the cached list when isCached allows it, and otherwise fetches the list,
 * stores it and broadcasts. getVehicle either searches that list or fetches a single vehicle and
 * adds it to the cache. Writes send a JSON body built with jsonOf, and several decode the returned
 * "vehicle" object with VehicleDeserializer. Of the writes, only updateModes touches the cache,
 * and only when a cached list already exists.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehicleDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import org.json.JSONArray
import org.json.JSONObject

object VehicleRepository {

    /**
     * Delivers the full vehicle list. It uses the local cache when isCached passes for the
     * injected settings, and otherwise fetches the list from the server and stores it.
     */
    fun getVehicles(
        success: (List<Vehicle>) -> Unit,
        error: ((APIError) -> Unit)?
    ) {

        if (VehiclesLocalDataSource.isCached(Injector.instance.settings)) {
            // The cached list is returned synchronously, before getVehicles returns, with no
            // request and no broadcast.
            success(VehiclesLocalDataSource.getList())
            return
        }

        // The list is fetched in one GET that sends limit as the string "100000". The decoded
        // result replaces the cached list through setObject, then "broadcast_vehicles" is sent,
        // then success runs. Because of this order, listeners that react to the broadcast already
        // see the new cache.
        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/vehicles",
            mapOf("limit" to "100000"),
            success = { response: APIResponse ->
                val deserializer = VehicleDeserializer()
                val objects = deserializer.readArray(
                    (response.data?.runCatching {
                        // An array is used as is, and an object is passed through unwrapArray. Any
                        // other value gives an empty array. If get throws, for example because the
                        // key is missing, getOrDefault also yields an empty array, so an empty
                        // list is cached and passed to success.
                        when (val v = get("vehicles")) {
                            is JSONArray -> v
                            is JSONObject -> v.unwrapArray()
                            else -> JSONArray()
                        }
                    }?.getOrDefault(JSONArray()))!!
                )

                VehiclesLocalDataSource.setObject(objects, Injector.instance.settings)
                App.instance.sendBroadcast("broadcast_vehicles", Pair("", null))
                success(objects)
            },
            error = error
        )
    }

    /**
     * Looks up one vehicle by id. The cached flag chooses between searching the list from
     * getVehicles and fetching the single vehicle from the server.
     */
    fun getVehicle(
        id: Int,
        cached: Boolean,
        success: (Vehicle?) -> Unit,
        error: ((APIError) -> Unit)?
    ) {

        // On this path, success gets null when no vehicle in the list has a matching id. The list
        // may itself come from the network when the cache is not valid.
        if (cached) {
            getVehicles({
                success(it.firstOrNull { v -> v.id == id })
            }, error)
            return
        }

        // On this path, the decoded vehicle is passed to addObject before success runs. No
        // broadcast is sent here, unlike in getVehicles.
        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.GET,
            "v1/vehicles/${id}",
            success = { response: APIResponse ->
                val deserializer = VehicleDeserializer()

                val vehicle = deserializer.read(
                    (response.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )
                VehiclesLocalDataSource.addObject(vehicle, Injector.instance.settings)
                success(vehicle)
            },
            error = error
        )
    }

    /**
     * Sends the g-sense fields as a PUT to the vehicle's gsense path. A null gSense is passed to
     * jsonOf as null. Success gets no payload.
     */
    fun updateGSense(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}/gsense",
            jsonOf(
                "g_sense" to (vehicle.gSense?.string),
                "g_sense_number" to vehicle.gSenseNumber
            ),
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Posts the note text under the key "note" for the given vehicleId. The response body is
     * ignored.
     */
    fun createNote(
        text: String,
        vehicleId: Int,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {
        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.POST,
            "v1/vehicles/${vehicleId}/notes",
            jsonOf(
                "note" to text
            ),
            success = {
                success?.invoke()
            },
            error = error
        )
    }

    /**
     * Sends only the odometer field, using a PUT on the vehicle's own path. The cache is not
     * updated, so a cached list keeps the old value.
     */
    fun updateOdometer(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}",
            jsonOf(
                "odometer" to (vehicle.odometer)
            ),
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Sends only battery_type, using the string form of batteryType or null. Like updateOdometer,
     * it leaves the cache as it is.
     */
    fun updateBattery(
        vehicle: Vehicle,
        success: (() -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}",
            jsonOf(
                "battery_type" to (vehicle.batteryType?.string)
            ),
            success = { success?.invoke() },
            error = error
        )
    }

    /**
     * Sends an "ewm" command with its status and SMS number. It decodes the returned "vehicle"
     * object. Here success is required, not optional.
     */
    fun updateEWM(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {

        // If the "vehicle" key is missing, getOrDefault supplies an empty JSONObject for the
        // deserializer to read.
        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}/command",
            jsonOf(
                "type" to "ewm",
                "status" to (vehicle.eWMEnabled.string),
                "sms_number" to (vehicle.eWMSMSNumber)
            ),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )

                success(updatedVehicle)
            },
            error = error
        )
    }

    /**
     * Sends zero_speed_mode_enabled from vehicle.zeroSpeedMode. It hands the decoded updated
     * vehicle to the optional success callback.
     */
    fun updateZeroSpeed(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}",
            jsonOf("zero_speed_mode_enabled" to (vehicle.zeroSpeedMode)),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )

                success?.invoke(updatedVehicle)
            },
            error = error
        )
    }

    /**
     * Sends privacy_mode_enabled in the same way as updateZeroSpeed. The returned vehicle is
     * decoded but not cached.
     */
    fun updatePrivacyMode(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit)?,
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}",
            jsonOf("privacy_mode_enabled" to (vehicle.privacyMode)),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )

                success?.invoke(updatedVehicle)
            },
            error = error
        )
    }

    /**
     * Cancels the "ewm" command through the command/cancel path. The decoded vehicle goes to the
     * required success callback.
     */
    fun cancelEWM(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}/command/cancel",
            jsonOf("type" to "ewm"),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )

                success(updatedVehicle)
            },
            error = error
        )
    }

    /**
     * Schedules one mode and clears another in a single PUT. The JSON keys are built from the mode
     * names. For example, activateMode "garage" with deactivateMode "transport" gives the keys
     * garage_mode_begin, garage_mode_end and clear_transport_mode.
     */
    fun updateModes(
        vehicle: Vehicle,
        activateMode: String?,
        deactivateMode: String?,
        start: Long?,
        end: Long?,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}/modes",
            jsonOf(
                "${activateMode}_mode_begin" to start,
                "${activateMode}_mode_end" to end,
                "clear_${deactivateMode}_mode" to true
            ),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )


                if (VehiclesLocalDataSource.isCached(Injector.instance.settings)) {
                    // The cached copy is refreshed only when isCached is true. Otherwise the cache
                    // is left alone, and the next getVehicles call fetches from the server.
                    VehiclesLocalDataSource.addObject(updatedVehicle, Injector.instance.settings)
                }
                success(updatedVehicle)
            },
            error = error
        )
    }

    /**
     * Clears both garage and transport modes at once, with fixed keys. The returned vehicle is
     * decoded for success, but unlike updateModes it is not written to the cache.
     */
    fun deactivateModes(
        vehicle: Vehicle,
        success: ((Vehicle) -> Unit),
        error: ((APIError) -> Unit)?
    ) {

        Injector.instance.apiManager.request(
            true,
            APIRequestMethod.PUT,
            "v1/vehicles/${vehicle.id}/modes",
            jsonOf(
                "clear_garage_mode" to true,
                "clear_transport_mode" to true
            ),
            success = {
                val deserializer = VehicleDeserializer()

                val updatedVehicle = deserializer.read(
                    (it.data?.runCatching { unwrapObject(getJSONObject("vehicle")) }?.getOrDefault(
                        JSONObject()
                    ))!!
                )
                success(updatedVehicle)
            },
            error = error
        )
    }
}
