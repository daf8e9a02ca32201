/*
 * Carries everything needed to send one API call, assembled by its Builder. After construction it
 * is read-only except for the callback list. The Builder checks nothing, so a missing url or
 * method only surfaces when APIClient turns the request into an HTTP call. Equality ignores
 * callbacks, so requests for the same call compare equal whatever code awaits their result.
 */
package com.fenlevan.scorpionapp.data.common

import org.json.JSONObject

class APIRequest private constructor(builder: Builder) {

    /**
     * Starts with the builder's callback, if any. It stays mutable so more callbacks can be added
     * after construction.
     */
    val apiRequestCallbacks: MutableList<APIRequestCallback> = mutableListOf()

    var body: JSONObject? = builder.body
        private set
    var query: Map<String, String>? = builder.query
        private set
    var url: String? = builder.url
        private set
    var path: String? = builder.path
        private set
    var method: APIRequestMethod? = builder.method
        private set
    var authToken: String? = builder.authToken
        private set
    var debug: Boolean = builder.debug
        private set

    init {
        builder.apiRequestCallback?.let {
            apiRequestCallbacks.add(it)
        }
    }

    class Builder {

        var body: JSONObject? = null
        var query: Map<String, String>? = null
        var url: String? = null
        var path: String? = null
        var method: APIRequestMethod? = null
        var authToken: String? = null
        var apiRequestCallback: APIRequestCallback? = null
        var debug: Boolean = false

        fun body(value: JSONObject?)                  = apply { this.body = value }
        fun query(value: Map<String, String>?)        = apply { this.query = value }
        fun url(value: String?)                       = apply { this.url = value }
        fun path(value: String?)                      = apply { this.path = value }
        fun method(value: APIRequestMethod?)          = apply { this.method = value }
        fun authToken(value: String?)                 = apply { this.authToken = value }
        fun apiRequestCallback(value: APIRequestCallback?) = apply { this.apiRequestCallback = value }
        fun debug(value: Boolean)                     = apply { this.debug = value }

        fun build() = APIRequest(this)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null || other !is APIRequest ->
                false
            // The nullable String equals treats two null urls as equal and compares
            // case-sensitively. The path follows the same rule.
            !url.equals(other.url, false)           ->
                false
            !path.equals(other.path, false)         ->
                false
            method != other.method                      ->
                false
            authToken != other.authToken                ->
                false
            // Query maps compare by content, so key order does not matter.
            query != other.query                        ->
                false
            body != other.body                          ->
                false
            else ->
                true
        }
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null value returns 0, so null fields add nothing. Each step
        // multiplies the running result by 31 before adding the next field.
        var result = body.hashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + authToken.hashCode()
        result = 31 * result + apiRequestCallbacks.hashCode()
        return result
    }
}
