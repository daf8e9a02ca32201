/*
 * Serves vehicle groups from the local data source when it is cached, and otherwise from the API,
 * writing what the API returns into that local source. getVehicleGroups checks the cache against
 * the injected settings, then either returns the stored list or requests up to 100 groups.
 * createGroup posts a new group and adds the group it gets back to the local source.
 * getVehicleGroup never calls the API.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehicleGroupsLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.VehicleGroup
import com.fenlevan.scorpionapp.data.models.VehicleGroupDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapArray
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import org.json.JSONArray
import org.json.JSONObject

object VehicleGroupRepository {
    fun getVehicleGroups(success : ((List<VehicleGroup>) -> Unit), error: ((APIError) -> Unit)?) {
        // The cache check runs on every call; when it passes, success runs at once and no request
        // is sent.
        if (VehicleGroupsLocalDataSource.isCached(Injector.getInstance().settings)) {
            success(VehicleGroupsLocalDataSource.getList())
        }
        else {
            val params: MutableMap<String, String> = HashMap()
            params["limit"] = "100"

            Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "v1/vehicle-groups", params, { response: APIResponse ->
                val deserializer = VehicleGroupDeserializer()
                // A missing or unreadable entry falls back to an empty array
                val items: List<VehicleGroup> = deserializer.readArray(response.data?.let { data ->
                    try {
                        // The entry may be an array or an object that unwrapArray turns into one;
                        // any other type yields an empty list.
                        when (val result = data.get("vehicle_groups")) {
                            is JSONArray -> result
                            is JSONObject -> result.unwrapArray()
                            else -> JSONArray()
                        }
                    } catch (e: Exception) {
                        JSONArray()
                    }
                }!!)
                // Storing before success means the local copy is already updated when the caller
                // reacts.
                VehicleGroupsLocalDataSource.setObject(items, Injector.getInstance().settings)
                success(items)
            }, error)
        }
    }

    fun createGroup(name: String, description: String, vehicleIds: List<Int>,success: (() -> Unit)?, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.POST, "v1/vehicle-groups", jsonOf("group_name" to name, "group_description" to description, "vehicles" to jsonOf(vehicleIds)), { response: APIResponse ->
            val deserializer = VehicleGroupDeserializer()
            // A missing or unreadable entry falls back to an empty object
            val item = deserializer.read(response.data?.let { data ->
                try {
                    data.getJSONObject("vehicle_group").unwrapObject()
                } catch (e: Exception) {
                    JSONObject()
                }
            }!!)
            // Only the returned group is added locally, with no refetch of the list; success
            // itself receives no data.
            VehicleGroupsLocalDataSource.addObject(item, Injector.getInstance().settings)
            success?.invoke()
        }, error)
    }

    /**
     * Reads whatever getObject holds for this id, without any request.
     */
    fun getVehicleGroup(id: Int): VehicleGroup? {
        return VehicleGroupsLocalDataSource.getObject(id)
    }

}
