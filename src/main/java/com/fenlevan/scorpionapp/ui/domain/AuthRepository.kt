package com.fenlevan.scorpionapp.ui.domain

import android.os.Build
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.AuthDeserializer
import com.fenlevan.scorpionapp.data.models.DriverDeserializer
import com.fenlevan.scorpionapp.data.models.UserDeserializer
import com.fenlevan.scorpionapp.data.util.unwrapObject
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.Analytics
import com.fenlevan.scorpionapp.ui.util.extensions.jsonOf
import org.json.JSONObject
import java.util.Locale

/**
 *  Handles user and auth requests.
 */
object AuthRepository {

    /**
     * The lowercase constant names are part of the enum's public names and are used as they stand
     * by callers.
     */
    enum class LoginStatus { success, incompleteCredentials, invalidPassword }

    /**
     * Makes request to the api and logs user in.
     * If login is successful, all auth data is saved in the [SettingsManager].
     *
     * @param email Email address
     * @param password Plaintext password
     * @param completion Called once api request is successful or guaranteed failure.
     */
    fun login(email: String?, password: String?, completion: (LoginStatus, String?) -> Unit) {
        // Null and empty strings are both rejected before any network call, and the callback fires
        // synchronously in that case.
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            completion(LoginStatus.incompleteCredentials, null)
            return
        }

        // The api manager is fetched on each call rather than held by this object.
        val apiManager = Injector.getInstance().apiManager
        apiManager.request(
            authorized = false,
            method = APIRequestMethod.POST,
            path = "v1/auth/login",
            body = jsonOf(
                "email" to email,
                "password" to password,
                "fcm_token" to Injector.getInstance().settings.fcmToken,
                "app" to App.getInstance().packageName,
                "app_version" to BuildConfig.VERSION_NAME.replace("v", "") + "." + BuildConfig.VERSION_CODE,
                "app_platform" to "android",
                "device_name" to Build.MODEL,
                "brand" to BuildConfig.FLAVOR_brand,
                "os_version" to "${Build.VERSION.RELEASE}(API ${Build.VERSION.SDK_INT})"
            ),
            success = {
                // Save the token, credentials, and user object to local storage.
                val credentials = Injector.getInstance().credentials
                val settings = Injector.getInstance().settings

                settings.setToken(it.auth?.token)
                credentials.addCredential(email, password)

                val user = UserDeserializer().read(it.data?.objectAt("user")!!)
                settings.units = user.distanceUnits
                settings.user = user
                UserRepository.setUser(user)
                Injector.getInstance().initRSTManager(user.id, App.getInstance())
                Analytics.getInstance().login()
                if (!settings.installerMode) {
                    // Polling starts only outside installer mode, and only after the user and
                    // settings are saved, so it never runs without a stored token.
                    Injector.getInstance().pollHelper.start()
                }

                CustomerRepository.updateLanguage(Locale.getDefault().displayLanguage, user.customerId)
                completion(LoginStatus.success, null)
            },
            error = { error ->
                val message = error.message ?: "There was an unknown error"
                when (error.statusCode) {
                    // 403 and 404 are a wrong e-mail or password; any other failure is reported
                    // with its own message the same way, so callers always get a result.
                    403 -> completion(LoginStatus.invalidPassword, message)
                    404 -> completion(LoginStatus.invalidPassword, message)
                    else -> completion(LoginStatus.invalidPassword, message)
                }
            }
        )
    }


    /**
     * Driver login posts to a different path and reads auth and driver from a nested "data"
     * object; it does not set the user, start polling or update the language.
     */
    fun driverLogin(email: String?, password: String?, completion: (LoginStatus, String?) -> Unit) {
        // Same local check as login: incomplete input is reported at once and no request is made.
        if (email.isNullOrEmpty() || password.isNullOrEmpty()) {
            completion(LoginStatus.incompleteCredentials, null)
            return
        }

        val apiManager = Injector.getInstance().apiManager
        apiManager.request(
            authorized = false,
            method = APIRequestMethod.POST,
            path = "api/v1/auth/login",
            body = jsonOf(
                "email" to email,
                "password" to password
            ),
            success = {
                // Save the token, credentials, and driver object to local storage.
                val credentials = Injector.getInstance().credentials
                val settings = Injector.getInstance().settings

                val data = it.data?.objectAt("data")

                val auth = AuthDeserializer().read(data?.objectAt("auth")!!)
                settings.setToken(auth.token)

                credentials.addCredential(email, password)

                val driver = DriverDeserializer().read(data.objectAt("driver"))
                settings.units = driver.distanceUnits
                settings.driver = driver

                Analytics.getInstance().login()
                completion(LoginStatus.success, null)
            },
            error = { error ->
                val message = error.message ?: "There was an unknown error"
                when (error.statusCode) {
                    // As in login, any other failure is reported with its own message too.
                    403 -> completion(LoginStatus.invalidPassword, message)
                    404 -> completion(LoginStatus.invalidPassword, message)
                    else -> completion(LoginStatus.invalidPassword, message)
                }
            }
        )
    }

    // Reads a nested object, falling back to an empty one when it is missing or malformed.
    private fun JSONObject.objectAt(name: String): JSONObject =
        try {
            // Any failure while reading or unwrapping yields an empty object, so a missing key
            // never throws here; callers that need a field throw later on their own !! checks.
            getJSONObject(name).unwrapObject()
        } catch (e: Exception) {
            JSONObject()
        }
}
