/*
 * Maps a customer between its model and snake_case JSON: read takes id, name and show_map_speed,
 * and write puts the same three keys back.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.IdReferenceable
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

class Customer : IdReferenceable {
    override var id: Int = 0
    var name: String? = null
    var showMapSpeed: Boolean? = null
}

class CustomerDeserializer : BaseDeserializer<Customer>() {
    override fun read(json: JSONObject) = Customer().apply {
        // If valueOf gives null for id, the !! throws, so read fails instead of leaving the id at
        // zero.
        id = json.valueOf<Int>("id")!!
        name = json.valueOf("name")
        showMapSpeed = json.valueOf("show_map_speed")
    }

    override fun write(value: Customer): JSONObject =
        jsonOf("id" to value.id, "name" to value.name, "show_map_speed" to value.showMapSpeed)
}
