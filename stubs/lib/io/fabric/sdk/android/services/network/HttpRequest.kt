// Stand-in for Fabric's HTTP helper (io.fabric.sdk.android.services.network.HttpRequest), which no
// registry reachable here serves. Written only from the app's calls: ui/util/Analytics.kt only
// catches HttpRequest.HttpRequestException around Fabric.with, so only that exception type is here
// (the stand-in Fabric never throws it).
package io.fabric.sdk.android.services.network

import java.io.IOException

class HttpRequest private constructor() {

    class HttpRequestException(cause: IOException) : RuntimeException(cause)
}
