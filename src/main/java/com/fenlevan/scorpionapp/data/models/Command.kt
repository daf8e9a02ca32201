package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.valueOf
import org.json.JSONObject

/**
 * A command sent to a vehicle's tracker and not yet carried out, e.g. "EWM".
 */
class Command {
    var name: String? = null
}

class CommandDeserializer : BaseDeserializer<Command>() {
    /**
     * A missing "name" leaves name null; write sends it back under the same key.
     */
    override fun read(json: JSONObject) = Command().apply { name = json.valueOf("name") }

    override fun write(value: Command): JSONObject = jsonOf("name" to value.name)
}
