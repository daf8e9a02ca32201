package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Alert
import com.fenlevan.scorpionapp.data.models.AlertDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Alert rules (not the alert events of [AlertEventRepository]): v1/alerts, each rule in the shape
 * AlertDeserializer reads and writes, under "alerts" / "alert" in the reply.
 */
object AlertRepository {

    fun getAlerts(success: (List<Alert>) -> Unit, error: ((APIError) -> Unit)?) {
        // Only the first 100 rules are asked for; a reply with no "alerts" array gives an empty
        // list.
        Injector.instance.apiManager.request(true, APIRequestMethod.GET, "v1/alerts", mapOf("limit" to "100"), success = {
            success(AlertDeserializer().readArray(it.data?.valueOf<JSONArray>("alerts") ?: JSONArray()))
        }, error = error)
    }

    fun deleteAlert(alert: Alert, success: (() -> Unit)?, error: ((APIError) -> Unit)?) {
        // The rule is found by its alertId; success gets no value back.
        Injector.instance.apiManager.request(true, APIRequestMethod.DELETE, "v1/alerts/${alert.alertId}",
            success = { success?.invoke() }, error = error)
    }

    fun createAlert(alert: Alert, success: (Alert) -> Unit, error: (APIError) -> Unit) {
        // If the reply has no readable "alert", success gets the rule that was sent.
        Injector.instance.apiManager.request(true, APIRequestMethod.POST, "v1/alerts", body(alert),
            success = { success(readAlert(it.data, alert)) }, error = error)
    }

    fun updateAlert(alert: Alert, onSuccess: (Alert) -> Unit, onError: (APIError) -> Unit) {
        // Sends the same body as create, to the rule's own path.
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/alerts/${alert.alertId}", body(alert),
            success = { onSuccess(readAlert(it.data, alert)) }, error = onError)
    }

    /** write() leaves out the timezone the create screen sets, so it is added here. */
    private fun body(alert: Alert): JSONObject = AlertDeserializer().write(alert).put("timezone", alert.timezone)

    /** The rule the server answers with, or the one sent when the reply carries none. */
    private fun readAlert(data: JSONObject?, sent: Alert): Alert =
        try { AlertDeserializer().read(data!!.valueOf<JSONObject>("alert")!!) } catch (e: Exception) { sent }
}
