package com.fenlevan.scorpionapp.data.common

/**
 * Holds a failure message and a numeric status code for error callbacks.
 */
class APIError(val message: String, val statusCode: Int)
