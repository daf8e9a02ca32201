/*
 * Maps each driver, vehicle and journey operation to one authenticated-style GET or PUT call on
 * the shared API manager. Results come back asynchronously through the success or error lambdas
 * the caller passes in, never as return values. Most methods pass the reply to a dedicated parser
 * object, while getJourney parses inline. getDriver also caches the parsed driver in the injected
 * settings, and updatePrivacyMode depends on the locally stored vehicle list.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.models.APIResponse
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.DriverStats
import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.data.models.JourneyCalendarDay
import com.fenlevan.scorpionapp.data.models.JourneyDeserializer
import com.fenlevan.scorpionapp.data.models.JourneyList
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.utc
import org.json.JSONObject

/**
 * Thin wrappers over the shared API manager; each success is handed to the parser class for its
 * reply (GetStatsCallback, GetVehicleCallback, ...), which reads the model under the body's "data".
 */
object DriverRepository {

    fun getDriver(id: Int, success: (response: Driver) -> Unit, error: ((error: APIError) -> Unit)?) {
        // Reuses the same parser as updateUser, so both calls read the driver from a reply in the
        // same way.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/drivers/$id", success = UpdateUserCallback { driver ->
            Injector.getInstance().settings.driver = driver
            // The settings are written before the caller's callback runs, so code in that callback
            // already sees the new driver in settings.
            success(driver)
        }, error = error)
    }

    fun getStats(success: (response: DriverStats) -> Unit, error: ((error: APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/stats", success = GetStatsCallback(success), error = error)
    }

    /**
     * The callback type allows a null vehicle, so callers must handle a reply that has no vehicle.
     */
    fun getVehicle(success: (response: Vehicle?) -> Unit, error: ((error: APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/vehicles", success = GetVehicleCallback(success), error = error)
    }


    fun getVehiclePosition(vehicleId: Int, success: (response: VehiclePosition) -> Unit, error: ((error: APIError) -> Unit)?) {
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/vehicles/$vehicleId/position", success = VehiclePositionHandler(success), error = error)
    }


    fun getJourney(start: String, end: String, success: (response: Journey) -> Unit, error: ((error: APIError) -> Unit)?) {

        // The body is parsed here rather than through a parser class. For example, if the body has
        // no "data" key, the first getJSONObject throws and data becomes an empty object. Then
        // "journey" is missing too, so the deserializer receives an empty object.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/journeys/$start/$end", success = { response: APIResponse ->
            // A missing or malformed object falls back to an empty one; only a missing response body stays null
            val data = try { response.data?.getJSONObject("data")?.unwrapObject() } catch (e: Exception) { JSONObject() }
            val journey = try { data?.getJSONObject("journey")?.unwrapObject() } catch (e: Exception) { JSONObject() }
            success(JourneyDeserializer().read(journey!!))

        }, error = error)
    }

    fun getJourneyCalendarDays(year: String, month: String, success: (response: List<JourneyCalendarDay>) -> Unit, error: ((error: APIError) -> Unit)?) {
        // Year and month go into the path exactly as given, with no formatting or checks.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/journeys/calendar/$year/$month", success = GetJourneyCalendarDaysCallback(success), error = error)
    }

    fun getJourneys(from: String, to: String, page: Int? = 0, onNext: (response: JourneyList) -> Unit, onError: ((error: APIError) -> Unit)?) {
        // Each page requests up to 100 journeys. The from and to strings pass through utc before
        // they are sent, and page is sent as text, with 0 as the default.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.GET, "api/v1/journeys", mapOf("limit" to "100", "from" to from.utc, "to" to to.utc, "page" to page.toString()), success = GetJourneysCallback(onNext), error = onError)
    }


    fun updateUser(user: Driver, succeeded: (response: Driver) -> Unit, failed: ((error: APIError) -> Unit)?) {
        // The request body is built only from the fields listed here. Any other property of the
        // Driver is not sent.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.PUT, "api/v1/drivers/", jsonOf(
                "first_name" to user.firstName,
                "last_name" to user.lastName,
                "email" to user.email,
                "timezone" to user.timezone,
                "distance_units" to (if (user .distanceUnits == User.DistanceUnits.MILES) "miles" else "kilometers")
        ), success = UpdateUserCallback(succeeded), error = failed)
    }


    fun updatePrivacyMode(enable: Boolean, onNext: (response: Vehicle) -> Unit, onError: ((error: APIError) -> Unit)?) {
        // first() runs before the request is issued. If the local vehicle list is empty, it throws
        // NoSuchElementException in the caller and no request is sent. Otherwise only the first
        // stored vehicle is changed.
        Injector.getInstance().apiManager.request(true, APIRequestMethod.PUT, "api/v1/vehicles/${VehiclesLocalDataSource.getList().first().id}/", jsonOf(
                "privacy_mode_enabled" to enable
        ), success = PrivacyModeHandler(onNext), error = onError)
    }


}
