/*
 * Deduplicates pending API requests: a request equal to one still pending only adds its callbacks
 * to it, while a new request is stored and started through APITask, which unregisters it on
 * completion.
 */
package com.fenlevan.scorpionapp.data.common

/**
 * Registers an API request
 */
class APITaskQueue {

    private var requests = listOf<APIRequest>()

    fun registerRequest(request: APIRequest): Boolean {
        val existing = requests.find { it == request }
        // Add the callbacks to the existing request
        return if(existing != null) {
            request.apiRequestCallbacks.map { existing.apiRequestCallbacks.add(it) }
            // False tells the caller that no new call started.
            false
        } else {
            requests = requests.toMutableList().apply { add(request) }.toList()
            APITask.execute(request)
            true
        }
    }

    fun unregisterRequest(request: APIRequest) {
        requests = requests.toMutableList().apply { remove(request) }.toList()
    }

    companion object {
        val instance = APITaskQueue()
    }
}
