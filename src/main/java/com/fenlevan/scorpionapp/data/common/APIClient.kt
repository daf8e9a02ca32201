/*
 * Turns an APIRequest into an OkHttp request when constructed, then sends it synchronously through
 * one client shared by every instance. The client is built lazily once, with 60-second connect and
 * read timeouts. Its logging interceptor is shared too, so each construction sets the logging
 * level for all calls. The URL is always https, with the request url as host and the path as
 * segments. Construction throws when the url is null or empty.
 */
package com.fenlevan.scorpionapp.data.common

import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("ConvertLambdaToReference")
class APIClient(apiRequest: APIRequest) {

    companion object {
        val logging = HttpLoggingInterceptor()
        val client: OkHttpClient by lazy {
            logging.level = HttpLoggingInterceptor.Level.NONE
            return@lazy OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }

    private val request: Request

    init {
        val requestBuilder = Request.Builder()

        logging.level = if (apiRequest.debug) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }

        apiRequest.authToken?.let {
            // The token goes in as the Basic username, with an empty password.
            requestBuilder.addHeader("Authorization", Credentials.basic(it, ""))
        }

        // An empty url stops construction here; APITask reports the message to the failure
        // callbacks and unregisters the request.
        if (apiRequest.url.isNullOrEmpty()) {
            throw IllegalArgumentException("Invalid URL, please log out and try again")
        }

        val urlBuilder = HttpUrl.Builder()
            .scheme("https")
            .host(apiRequest.url!!)
        // Splitting "a/b/" gives "a", "b" and "", and the trailing empty piece is dropped, so a
        // trailing slash adds no empty segment.
        apiRequest.path?.split('/')?.dropLastWhile { it.isEmpty() }?.forEach {
            urlBuilder.addPathSegment(it)
        }

        // A null method matches no branch, so OkHttp's default GET is sent without query
        // parameters.
        when (apiRequest.method) {
            APIRequestMethod.DELETE -> requestBuilder.delete()
            APIRequestMethod.GET -> apiRequest.query?.forEach {
                urlBuilder.addQueryParameter(it.key.replace("+", "%2b"), it.value)
            }
            APIRequestMethod.POST -> requestBuilder.post(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    apiRequest.body.toString()))
            APIRequestMethod.PUT -> requestBuilder.put(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    apiRequest.body.toString()))
        }

        this.request = requestBuilder
            .url(urlBuilder.build())
            .build()
    }

    @Throws(Exception::class)
    fun execute(): Response = client.newCall(request).execute()
}
