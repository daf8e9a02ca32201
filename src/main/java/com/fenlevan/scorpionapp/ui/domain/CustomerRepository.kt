/*
 * Fetches a customer record and updates two customer preferences through the shared API manager,
 * which is obtained from Injector each time. Reads try the local customer store first and fall
 * back to a GET request. A fetched customer is then deserialized and written back to that store,
 * so later calls for the same id can be served locally. Both update methods send a single-field
 * JSON body and ignore the response content.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.CustomersLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Customer
import com.fenlevan.scorpionapp.data.models.CustomerDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import org.json.JSONObject

object CustomerRepository {

    fun getCustomer(id: Int, success: (customer: Customer) -> Unit, error: ((APIError) -> Unit)?) {
        // The local copy is used only when the store reports a valid cache for the current
        // settings and also holds an entry for this id; otherwise the request goes out.
        if (CustomersLocalDataSource.isCached(Injector.getInstance().settings) && CustomersLocalDataSource.getObject(id) != null) {
            success(CustomersLocalDataSource.getObject(id)!!)
        } else {
            Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "v1/customers/$id",
                success = { apiResponse: APIResponse ->
                    val deserializer = CustomerDeserializer()
                    // Falls back to an empty object when "customer" is missing or not an object
                    val customerJson: JSONObject? = apiResponse.data?.let { data ->
                        try {
                            data.getJSONObject("customer").unwrapObject()
                        } catch (e: Exception) {
                            JSONObject()
                        }
                    }
                    val customer: Customer = deserializer.read(customerJson!!)
                    CustomersLocalDataSource.addObject(customer, Injector.getInstance().settings)
                    success(customer)
                },
                error = error
            )
        }
    }

    /**
     * The body carries only the flag, and the path has no customer id; both callbacks may be null.
     */
    fun updateShowSpeed(showSpeed: Boolean, success: (() -> Unit)?, error: ((APIError) -> Unit)?) {
        val body = jsonOf("show_map_speed" to showSpeed)
        Injector.getInstance().apiManager.request(true, APIRequestMethod.PUT, "v1/customers/", body,
            success = { success?.invoke() }, error = error
        )
    }

    /**
     * Both callbacks default to null, so callers can send the language change without handling the
     * outcome.
     */
    fun updateLanguage(code: String, customerId: Int, success: (() -> Unit)? = null, error: ((APIError) -> Unit)? = null) {
        val body = jsonOf("language" to code)
        Injector.getInstance().apiManager.request(
            true, APIRequestMethod.POST, "v1/customers/$customerId/language", body,
            success = { success?.invoke() }, error = error
        )
    }

}
