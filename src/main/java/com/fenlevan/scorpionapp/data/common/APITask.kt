package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.APIResponseDeserializer
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Asynchronously executes an API request and gets the response.
 */
object APITask {
    fun execute(request: APIRequest) {
        doAsync {
            try {
                val client = APIClient(request)
                // Execute the request
                val response = client.execute()

                // Convert JSON string to object
                val json = response.body()!!.string()
                // The body is parsed as JSON before the status is checked, so error responses must
                // carry a JSON body too; a non-JSON body ends in the catch branch instead.
                val res = APIResponseDeserializer().read(JSONObject(json))

                // Return the results based on the response's success
                if(response.isSuccessful) uiThread { result(true, res, request) }
                else uiThread {  result(false, res, request) }

            } catch (e: Exception) {
                e.printStackTrace()
                // Handle the exception.  Create a response with the exception message as the error, and return.
                val res = APIResponse()
                // A null exception message leaves the error empty, and result falls back to
                // "Server error".
                res.error = e.message
                uiThread { result(false, res, request) }
            }
        }
    }

    /** Returns the results of the API request
     * @param success true if the response was successful
     * @param apiResponse APIResponse object containing information received from the API
     * @param apiRequest APIRequest originally submitted
     */
    internal fun result(success: Boolean, apiResponse: APIResponse, apiRequest: APIRequest) {
        // The request leaves the queue before its callbacks run, so an equal request made by a
        // callback starts a new call instead of joining this finished one.
        APITaskQueue.instance.unregisterRequest(apiRequest)
        apiRequest.apiRequestCallbacks.toList().map {
            if (success) {
                it.onSuccess(apiResponse)
            } else {
                // Falls back to "Server error" when the response carries no error text.
                it.onFailure(APIError(apiResponse.error ?: "Server error", apiResponse.statusCode))
            }
        }
    }


}
