package com.fenlevan.scorpionapp.data.common

import com.fenlevan.scorpionapp.data.models.APIResponse

/**
 * Receives a queued request's outcome: a response on success, an error on failure.
 */
interface APIRequestCallback {
    fun onSuccess(apiResponse: APIResponse)
    fun onFailure(apiError: APIError)
}
