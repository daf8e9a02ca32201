/*
 * Checks ConfigDeserializer and VehicleDeserializer on JSON built by hand. The config test drops
 * one text key per permission and expects an empty string in its place. The vehicle test reads
 * served JSON, writes it and reads it again, and expects the enums and flags to come through that
 * round trip.
 */
package com.fenlevan.scorpionapp.data.models

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The models' JSON rules as their callers use them: the config read at launch, the vehicles handed between screens. */
@RunWith(RobolectricTestRunner::class)
class ModelsJsonTest {

    @Test
    fun aPermissionLackingATextKeyIsReadWithAnEmptyTextThere() {
        val keys = listOf("name", "description", "group", "type")
        // Each value equals its key name. For i = 0, "name" is missing, giving
        // {"id":1,"description":"description","group":"group","type":"type"}, which is
        // Permission(1, "", "description", "group", "type").
        val rights = keys.mapIndexed { i, missing ->
            JSONObject().put("id", i + 1).apply { keys.filter { it != missing }.forEach { put(it, it) } }
        }
        val config = ConfigDeserializer().read(JSONObject().put("min_app_version", 1.0).put("access_rights", JSONArray(rights)))

        assertEquals(listOf(
            Permission(1, "", "description", "group", "type"),
            Permission(2, "name", "", "group", "type"),
            Permission(3, "name", "description", "", "type"),
            Permission(4, "name", "description", "group", "")), config.accessRights)
    }

    @Test
    fun aVehicleWrittenForAnotherScreenReadsBackWithItsFlagsAndCodes() {
        // The served forms map to these values: "12VLI" to LI12v, the string "1" to GSense.ACTIVE,
        // and true to EWM.ACTIVE.
        val served = JSONObject().put("id", 102).put("registration", "XY19 ZZZ").put("battery_type", "12VLI")
            .put("g_sense", "1").put("ewm_enabled", true).put("privacy_mode_enabled", true)
            .put("unit", JSONObject().put("id", 5002).put("type", "S7"))
        // The middle write is what another screen would receive; reading it back must give the
        // same values as reading the served JSON.
        val vehicle = VehicleDeserializer().read(VehicleDeserializer().write(VehicleDeserializer().read(served)))

        assertEquals(Vehicle.BatteryType.LI12v, vehicle.batteryType)
        assertEquals(Vehicle.GSense.ACTIVE, vehicle.gSense)
        assertEquals(Vehicle.EWM.ACTIVE, vehicle.eWMEnabled)
        assertEquals(true, vehicle.privacyMode)
    }
}
