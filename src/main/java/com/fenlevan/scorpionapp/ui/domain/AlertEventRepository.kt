/*
 * Single shared object that wraps the alert-event API calls. getAlertEvents serves the local cache
 * when it reports cached data; otherwise it fetches up to 100 events, stores them, broadcasts the
 * unread count and then calls success. acknowledge and markRead only POST and pass the outcome to
 * the optional callbacks.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.data.models.AlertEventDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf

import org.json.JSONArray

object AlertEventRepository {

    /**
     * Returns the cached alert events if available, otherwise fetches them from the server,
     * caches them and broadcasts the number of unread events.
     */
    fun getAlertEvents(success: (List<AlertEvent>) -> Unit, error: ((APIError) -> Unit)?) {
        // On a cache hit success is called right away, with no request and no unread broadcast.
        if (AlertEventsLocalDataSource.isCached(Injector.getInstance().settings)) {
            success(AlertEventsLocalDataSource.getList())
        } else {
            Injector.getInstance().apiManager.request(
                true,
                APIRequestMethod.GET,
                "v1/alert-events",
                mapOf("limit" to "100"),
                {
                    // Both non-null assertions throw a NullPointerException inside this callback
                    // if the response has no data or no alert_events array, so error is not called
                    // then.
                    val alertEvents = AlertEventDeserializer().readArray(it.data!!.valueOf<JSONArray>("alert_events")!!)
                    AlertEventsLocalDataSource.setObject(alertEvents, Injector.getInstance().settings)
                    App.getInstance().sendBroadcast(
                        "broadcast_notifications",
                        "unread" to alertEvents.filter { !it.markRead }.size.toString()
                    )
                    success(alertEvents)
                },
                error
            )
        }
    }

    fun acknowledge(
        id: Int, confirm: Boolean,
        success: (() -> Unit)? = null,
        error: ((APIError) -> Unit)? = null
    ) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.POST,
            "v1/alert-events/$id/acknowledge",
            jsonOf("confirm" to confirm),
            { success?.invoke() },
            error
        )
    }

    fun markRead(ids: List<Int>, success: (() -> Unit)?, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(
            true,
            APIRequestMethod.POST,
            "v1/alert-events/mark-read",
            jsonOf("alert_event_ids" to jsonOf(ids)),
            {
                success?.invoke()
            },
            error
        )
    }


}
