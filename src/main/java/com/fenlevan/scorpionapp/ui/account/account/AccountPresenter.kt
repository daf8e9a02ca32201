/*
 * Binds the account settings screen to the current account, which is the driver or the user held
 * in settings depending on driver mode. Init pushes the stored values to the view and loads the
 * timezone list asynchronously. View callbacks edit the shared user object in place, then
 * updateUser sends it to DriverRepository or UserRepository and writes it back to settings on
 * success. Units, notifications and map style are also stored in SettingsManager, and a loading
 * indicator wraps each repository call.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.Timezones
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository
import com.fenlevan.scorpionapp.ui.domain.CustomerRepository
import com.fenlevan.scorpionapp.ui.domain.DriverRepository
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.util.extensions.splitName

class AccountPresenter(private val view: AccountContract.View, private val mapTypes: List<String>) : AccountContract.Presenter {

    /**
     * This reads through Injector rather than settingsManager because properties initialise in
     * declaration order, and settingsManager is still unset while this initializer runs.
     */
    var user: AccountHolder = getUpdatedUser()

    private val settingsManager: SettingsManager = Injector.getInstance().settings
    private lateinit var timezones: Timezones

    init {
        user.distanceUnits = settingsManager.units
        view.showAlerts(settingsManager.notificationsEnabled())
        // Only builds for the TRAKKING brand get the show-speed toggle.
        if (BuildConfig.BRAND == "TRAKKING") {
            view.showShowSpeedOption(settingsManager.showSpeed)
        }
        // A London timezone locks the field: the view disables it here, and timezonePressed
        // ignores taps.
        if (isRestrictedTimezone(user.timezone)) {
            view.disableTimezone()
        }

        view.showUser(user)
        // timezones stays uninitialized until this callback runs, so getTimezoneDescription must
        // not be called before then or it throws (selectedTimezone checks). The callback also
        // requires user.timezone to be non-null.
        ConfigRepository.getTimezones({
            timezones = it
            view.showTimezone(getTimezoneDescription(user.timezone))
        }, null)
        view.setMapType(settingsManager.mapStyle)

    }

    override fun finishedEditing(field: AccountContract.AccountField, value: String) {

        // Unchanged edits leave this false, so they trigger no repository update and no loading
        // indicator.
        var changed = false

        when (field) {
            AccountContract.AccountField.EMAIL -> if (user.email != value) {
                user.email = value
                changed = true
            }
            AccountContract.AccountField.PHONE -> if (user.mobilePhone != value) {
                user.mobilePhone = value
                changed = true
            }
            AccountContract.AccountField.FULLNAME -> {
                // splitName must return at least two entries, since index 1 is read
                // unconditionally; the name counts as changed if either part differs.
                val nameArray = value.splitName()
                if (user.firstName != nameArray[0] || user.lastName != nameArray[1]) {
                    user.firstName = nameArray[0]
                    user.lastName = nameArray[1]
                    changed = true
                }
            }
            else -> {
            }
        }

        if (changed) {
            updateUser()
        }
    }

    override fun refreshUser() {
        user = getUpdatedUser()
        view.showUser(user)
    }

    override fun changedUnits(value: User.DistanceUnits) {
        // Units are stored both on the account, which updateUser sends, and in local settings.
        user.distanceUnits = value
        settingsManager.units = value
        updateUser()
    }

    override fun changedAlerts(value: Boolean) {
        settingsManager.setNotificationsEnabled(value)
    }

    override fun timezonePressed() {
        if (!isRestrictedTimezone(user.timezone))
            view.openTimezoneScreen()
    }

    override fun mapTypePressed() {
        // indexOf returns -1 when the stored style is not in mapTypes, and that -1 is passed to
        // the view as the preselection.
        view.openMapSelection(mapTypes.indexOf(settingsManager.mapStyle), mapTypes)
    }

    override fun selectedMapType(index: Int) {
        // index must lie within mapTypes, or this throws.
        settingsManager.mapStyle = mapTypes[index]
        view.setMapType(settingsManager.mapStyle)
    }

    override fun selectedTimezone(timezone: String) {
        user.timezone = timezone
        // If timezones has not loaded yet, the init callback shows the description later, and by
        // then user.timezone already holds this new value.
        if (::timezones.isInitialized) view.showTimezone(getTimezoneDescription(timezone))
        updateUser()

    }

    override fun selectedShowSpeedOnMap(value: Boolean) {
        view.showLoading(true)
        CustomerRepository.updateShowSpeed(value, {
            // This requires a stored user that has a customer; the user is reassigned so that the
            // settings setter stores the changed flag.
            val updatedUser = settingsManager.user!!
            updatedUser.customer!!.showMapSpeed = value
            settingsManager.user = updatedUser
            view.showLoading(false)
        }, {
            view.showLoading(false)
        })

    }

    private fun getUpdatedUser(): AccountHolder = if (Injector.getInstance().settings.isDriverMode) {
        Injector.getInstance().settings.driver!!
    } else {
        Injector.getInstance().settings.user!!
    }

    private fun updateUser() {

        view.showLoading(true)
        if (Injector.getInstance().settings.isDriverMode) {
            // The cast relies on user having been read in the same mode. Settings are replaced
            // only on success, and on failure the edited fields stay on the in-memory user.
            DriverRepository.updateUser(user as Driver, succeeded = {
                view.showLoading(false)
                Injector.getInstance().settings.driver = user as Driver
            }, failed = {
                view.showLoading(false)
            })
        } else {
            UserRepository.updateUser(user as User, succeeded = {
                view.showLoading(false)
                UserRepository.setUser(user as User)
            }, failed = {
                view.showLoading(false)
            })
        }

    }

    private fun getTimezoneDescription(timezone: String): String {
        // getValue throws NoSuchElementException when the id is missing from the loaded map.
        return timezones.timezones.getValue(timezone)
    }

    private fun isRestrictedTimezone(timezone: String?): Boolean {
        return timezone == "Europe/London"
    }

}
