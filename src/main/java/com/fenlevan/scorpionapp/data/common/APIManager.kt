/*
 * Gives the app one entry point for API calls. Each short overload fills in the base url and, when
 * asked, the stored token, then calls the full request method. That method builds an APIRequest
 * and registers it with the shared task queue instead of sending it. It wraps the optional success
 * and error lambdas in a single callback.
 */
package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class APIManager(private val dataProvider: APIManagerDataProvider, private val debug: Boolean) {

    /**
     * With authorized false, no token is read and the request has no Authorization header. This
     * overload sends a body and no query.
     */
    fun request(authorized: Boolean, method: APIRequestMethod, path: String, body: JSONObject, success: ((response: APIResponse) -> Unit)?, error: ((error: APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (authorized) dataProvider.getToken() else null, method, path, null, body, success, error)
    }

    /**
     * Sends query parameters and no body. APIClient applies the query only for GET.
     */
    fun request(authorized: Boolean, method: APIRequestMethod, path: String, query: Map<String, String>, success: ((response: APIResponse) -> Unit)?, error: ((error: APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (authorized) dataProvider.getToken() else null, method, path, query, null, success, error)
    }

    /**
     * Sends neither a query nor a body.
     */
    fun request(authorized: Boolean, method: APIRequestMethod, path: String, success: ((response: APIResponse) -> Unit)?, error: ((error: APIError) -> Unit)?) {
        request(dataProvider.getBaseUrl(), if (authorized) dataProvider.getToken() else null, method, path, null, null, success, error)
    }

    /**
     * The request is queued rather than sent, so callbacks run later from the queue.
     */
    fun request(url: String, token: String?, method: APIRequestMethod, path: String, query: Map<String, String>?, body: JSONObject?, success: ((response: APIResponse) -> Unit)?, error: ((error: APIError) -> Unit)?) {
        APITaskQueue.instance.registerRequest(
            APIRequest.Builder()
                .url(url)
                .authToken(token)
                .method(method)
                .path(path)
                .query(query)
                .body(body)
                .debug(debug)
                .apiRequestCallback(object : APIRequestCallback {
                    // Null lambdas are skipped, so a caller may ignore either outcome.
                    override fun onSuccess(apiResponse: APIResponse) {
                        success?.invoke(apiResponse)
                    }

                    override fun onFailure(apiError: APIError) {
                        error?.invoke(apiError)
                    }
                })
                .build()
        )
    }
}
