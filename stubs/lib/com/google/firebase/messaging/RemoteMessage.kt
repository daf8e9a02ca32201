// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage),
// which no registry reachable here serves. Written only from the app's calls
// (ui/NotificationHandlerService.kt reads `data["alertId"]`, `data["vehicleId"]` and prints the
// message), not from the library's source. It holds the message's data map and nothing else.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(data: Map<String, String>) {

    val data: Map<String, String> = LinkedHashMap(data)

    /** Each non-null entry of the bundle, as text. */
    constructor(bundle: Bundle) : this(bundleToMap(bundle))

    override fun toString(): String = "RemoteMessage(data=$data)"
}

private fun bundleToMap(bundle: Bundle): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    for (key in bundle.keySet()) {
        @Suppress("DEPRECATION")
        val value = bundle.get(key) ?: continue
        // Keeps all keys; Firebase omits reserved ones like from.
        map[key] = value.toString()
    }
    return map
}
