package com.fenlevan.scorpionapp.data.models

import org.json.JSONObject

/**
 * A server reply: the "status" of the body, its description or first error, the auth block, and the
 * whole body as data.
 */
class APIResponse {
    var statusCode: Int = 0
    var statusDesc: String? = null
    var error: String? = null
    var auth: Auth? = null
    /**
     * The whole body, so status and auth are also here.
     */
    var data: JSONObject? = null
}
