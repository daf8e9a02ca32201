/*
 * Fetches timezones and config from the API through the injected apiManager, passes results to
 * success callbacks and hands failures to the optional error callback. Timezones are cached
 * through TimezonesLocalDataSource and reused, while config is requested on every call and only
 * its access rights are kept in settings.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.TimezonesLocalDataSource
import com.fenlevan.scorpionapp.data.models.ConfigDeserializer
import com.fenlevan.scorpionapp.data.models.Timezones
import com.fenlevan.scorpionapp.data.models.TimezonesDeserializer
import com.fenlevan.scorpionapp.data.util.valueOf as safeGet
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONObject

object ConfigRepository {

    /**
     * Get Timezones
     *
     * Returns the cached Timezones if present, otherwise fetches them from the API and caches them
     */
    fun getTimezones(success: (Timezones) -> Unit, error: ((APIError) -> Unit)?) {
        // The cache is checked first so a hit skips the network, and success then runs before
        // getTimezones returns.
        if (TimezonesLocalDataSource.isCached(Injector.getInstance().settings)) {
            success(TimezonesLocalDataSource.getObject()!!)
        } else {
            Injector.getInstance().apiManager.request(false, APIRequestMethod.GET, "config/timezones", {
                val deserializer = TimezonesDeserializer()
                val timezones = deserializer.read(it.data?.safeGet<JSONObject>("timezones")!!)
                // Storing before success means later calls take the cached branch.
                TimezonesLocalDataSource.setObject(timezones, Injector.getInstance().settings)

                success(timezones)
            }, error)
        }
    }

    /**
     * Get Config
     *
     * Fetch Config from API and store its permissions in the settings
     */
    fun getConfig(success: () -> Unit, error: ((APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(false, APIRequestMethod.GET, "config", {
            val deserializer = ConfigDeserializer()
            val config = deserializer.read(it.data?.safeGet<JSONObject>("config")!!)
            // Only accessRights is kept from the parsed config, and it replaces whatever
            // permissions settings held before.
            Injector.getInstance().settings.permissions = config.accessRights

            success()
        }, error)
    }
}
