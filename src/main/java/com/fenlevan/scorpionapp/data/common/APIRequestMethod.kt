package com.fenlevan.scorpionapp.data.common

/**
 * HTTP verbs mapped by APIClient. Only GET carries query parameters, and only POST and PUT send a
 * body.
 */
enum class APIRequestMethod { GET, POST, PUT, DELETE }
