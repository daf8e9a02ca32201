package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.util.jsonOf
import com.fenlevan.scorpionapp.ui.Injector

/**
 * The signed-in fleet user: kept in settings, changed on the server by PUT v1/users (the token
 * names the user, as PUT v1/customers and PUT api/v1/drivers do for theirs).
 */
object UserRepository {

    /** The stored user, or null before sign-in (SettingsManager reads it as the AccountHolder). */
    val user: User?
        get() = Injector.instance.settings.user

    fun setUser(user: User) {
        // Stored in settings only; nothing is sent to the server.
        Injector.instance.settings.user = user
    }

    /** Sends the editable profile fields; the caller stores the user itself on success. */
    fun updateUser(user: User, succeeded: () -> Unit, failed: (APIError) -> Unit) {
        // Only these six fields are sent; id, customer, permissions and type are not part of the
        // body.
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/users/", jsonOf(
            "first_name" to user.firstName,
            "last_name" to user.lastName,
            "email" to user.email,
            "mobile_phone" to user.mobilePhone,
            "timezone" to user.timezone,
            "distance_units" to user.distanceUnits.string
        ), success = { succeeded() }, error = failed)
    }

    /** The server checks the old password: a wrong one answers status 403. */
    fun updatePassword(oldPassword: String, newPassword: String, success: () -> Unit, error: (APIError) -> Unit) {
        // Both passwords go in the body, and success gets no value back.
        Injector.instance.apiManager.request(true, APIRequestMethod.PUT, "v1/users/password", jsonOf(
            "old_password" to oldPassword,
            "new_password" to newPassword
        ), success = { success() }, error = error)
    }
}
