/*
 * Keeps the app's settings and session data as key-value pairs in the given StorageProvider. The
 * user and driver are stored as JSON text and parsed again on every read. The pin, first-login and
 * first-refresh values are stored under keys that end in an account id. In driver mode that
 * account is the stored driver; otherwise it is UserRepository.user. Because of this, isDriverMode
 * and the account must be set before these values are read or written, or they land under another
 * key. The class also supplies cache times, the token and the base URL to the interfaces it
 * implements.
 */
package com.fenlevan.scorpionapp.ui.storage

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.local.CacheableStorage
import com.fenlevan.scorpionapp.data.common.local.datasources.VehiclesLocalDataSource
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.Driver
import com.fenlevan.scorpionapp.data.models.DriverDeserializer
import com.fenlevan.scorpionapp.data.models.Permission
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.models.UserDeserializer
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.melratec.crashdetection.models.VerificationInfo
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import com.melratec.installer.InstallerAppSessionManager
import org.json.JSONObject

class SettingsManager(private val storage: StorageProvider, private val resources: ResourceProvider): CacheableStorage, APIManagerDataProvider,
        InstallerAppSessionManager {

    var permissions: List<Permission>? = null

    /**
     * Reads and parses the stored user on each call. Returns false when there is no user, the user
     * has no permissions, or no entry equals the id.
     */
    fun userHasPermissionFor(id: Int): Boolean {

        return user?.permissions?.filter { it == id }?.isNotEmpty() ?: false
    }

    var bioLogin: Boolean
        get() = storage.getBoolean("config.pattern_login", false)
        set(option) {
            storage.setBoolean("config.pattern_login", option)
        }

    /**
     * Every get parses the stored JSON again. Malformed data yields null instead of throwing, so a
     * read can return null even though a value is stored.
     */
    var user: User?
        get() {
            val userData = storage.getString("data.user", null)

            return if (userData != null) {
                try {
                    UserDeserializer().read(JSONObject(userData))
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
        set(user) {
            storage.setString("data.user", user?.let { UserDeserializer().write(it).toString() })
        }

    /**
     * Works like user: the value is stored as JSON, a parse failure reads as null, and null is
     * passed straight through to the storage on set.
     */
    var driver: Driver?
        get() {
            val driverData = storage.getString("data.driver", null)
            return if (driverData != null) {
                try {
                    DriverDeserializer().read(JSONObject(driverData))
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
        set(driver) {
            storage.setString("data.driver", driver?.let {  DriverDeserializer().write(it).toString() })
        }

    var isDriverMode: Boolean
        get() = storage.getBoolean("settings.is_driver_mode", false)
        set(option) {
            storage.setBoolean("settings.is_driver_mode", option)
        }
    var fcmToken: String?
        get() = storage.getString("settings.fcm_token", null)
        set(token) {
            storage.setString("settings.fcm_token", token)
        }
    /**
     * Keyed by the resolved account's id; for example, a driver with id 42 in driver mode maps to
     * "user.pin_42". With no account, the getter returns null and the setter does nothing.
     */
    var pin: String?
        get() {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            if (accountHolder != null) {
                return storage.getString("user.pin_" + accountHolder.id, null)
            }
            return null
        }
        set(pin) {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            if (accountHolder != null) {
                storage.setString("user.pin_" + accountHolder.id, pin)
            }
        }
    /**
     * Returns true when there is no account or the key has never been written. The setter stores
     * exactly the value it is given.
     */
    var isUserFirstLogin: Boolean
        get() {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            return if (accountHolder != null) {
                storage.getBoolean("user.alreadyLoggedIn_" + accountHolder.id, true)
            } else {
                true
            }
        }
        set(firstLogin) {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            if (accountHolder != null) {
                storage.setBoolean("user.alreadyLoggedIn_" + accountHolder.id, firstLogin)
            }
        }
    /**
     * Follows the same rules as isUserFirstLogin, under its own key: true by default and for no
     * account, and a no-op set when there is no account.
     */
    var isUserFirstRefresh: Boolean
        get() {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            return if (accountHolder != null) {
                storage.getBoolean("user.alreadyRefreshed_" + accountHolder.id, true)
            } else {
                true
            }
        }
        set(firstLogin) {
            val accountHolder: AccountHolder? = if (isDriverMode) driver else UserRepository.user
            if (accountHolder != null) {
                storage.setBoolean("user.alreadyRefreshed_" + accountHolder.id, firstLogin)
            }
        }
    var logoUrl: String?
        get() = storage.getString("settings.logo_url", null)
        set(url) {
            storage.setString("settings.logo_url", url)
        }
    /**
     * When the key is unset, falls back to the localized hybrid style string. The !! relies on the
     * storage returning that non-null default.
     */
    var mapStyle: String
        get() = storage.getString("settings.map_style", resources.getString(R.string.account_maps_hybrid))!!
        set(mapStyle) {
            storage.setString("settings.map_style", mapStyle)
        }
    /**
     * Holds string resource ids, not the style text; resolve them before comparing them with
     * mapStyle.
     */
    val mapStyles = arrayOf(R.string.account_maps_normal, R.string.account_maps_hybrid, R.string.account_maps_satellite, R.string.account_maps_terrain)
    /**
     * Stored as a boolean where true means KMS. An unset value therefore reads as kilometres.
     */
    var units: User.DistanceUnits
        get() = if (storage.getBoolean("settings.get_units", true)) User.DistanceUnits.KMS else User.DistanceUnits.MILES
        set(units) {
            storage.setBoolean("settings.get_units", units == User.DistanceUnits.KMS)
        }

    /**
     * Holds -1 when no vehicle is followed.
     */
    var followedVehicleId: Int
        get() = storage.getInt("settings.followed_vehicle", -1)
        set(id) {
            storage.setInt("settings.followed_vehicle", id)
        }

    /**
     * Only the TRAKKING flavor depends on the customer's showMapSpeed, and it reads false when
     * there is no user or customer. Every other flavor returns true.
     */
    val showSpeed: Boolean
        get() = if (BuildConfig.FLAVOR == "TRAKKING") {
            user?.customer?.showMapSpeed ?: false
        } else true

    var ratsId: String?
        get() = storage.getString("settings.rats_id", null)
        set(email) {
            storage.setString("settings.rats_id", email)
        }

    var site: String?
        get() = storage.getString("settings.selected_site", null)
        set(site) {
            storage.setString("settings.selected_site", site)
        }

    /**
     * Returns null when nothing is stored. Otherwise the saved JSON string is parsed back through
     * VerificationInfo.
     */
    var verificationInfo: VerificationInfo?
        get() {
            val verificationInfo = storage.getString("settings.verification_info", null) ?: return null
            return VerificationInfo.fromJSONString(verificationInfo)
        }
        set(verificationInfo) {
            storage.setString("settings.verification_info",
                    verificationInfo?.toJSONString())
        }

    /**
     * Keyed by the id of this class's stored user, not UserRepository.user. With no user, the id 0
     * is used, so every signed-out state shares one value.
     */
    var userAcceptedPrivacy: Boolean
        get() {
            return storage.getBoolean("\"acceptedPrivacy_" + (user?.id ?: 0), false)
        }
        set(accept) {
            storage.setBoolean("\"acceptedPrivacy_" + (user?.id ?: 0), accept)
        }

    var installerMode: Boolean
        get() = storage.getBoolean("installerMode", false)
        set(option) {
            storage.setBoolean("installerMode", option)
        }

    /**
     * Clears the pin for whichever account is resolved at this moment, then drops the user, the
     * cached vehicles, the credentials, the token, the site, the API URL, the rats id and the
     * verification info. The driver, isDriverMode and the per-account first-login flags are left
     * in place.
     */
    fun resetUserData() {
        pin = null
        user = null
        VehiclesLocalDataSource.invalidateCache(this)
        Injector.getInstance().credentials.removeCredentials()
        setToken(null)
        site = null
        setAPIUrl("")
        ratsId = null
        verificationInfo = null
    }

    fun notificationsEnabled(): Boolean {
        return storage.getBoolean("settings.notifications_enabled", true)
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        storage.setBoolean("settings.notifications_enabled", enabled)
    }

    /**
     * Each tag gets its own key; for example, tag "x" is stored under "settings.x.cache".
     */
    override fun setCacheTime(tag: String, time: Long) {
        storage.setLong("settings.$tag.cache", time)
    }

    /**
     * Returns 0 for a tag that has never been stored.
     */
    override fun getCacheTime(tag: String): Long {
        return storage.getLong("settings.$tag.cache", 0)
    }

    /* Manage API url */
    fun setAPIUrl(url: String) {
        storage.setString("settings.api_url", url)
    }
    fun setToken(token: String?) {
        storage.setString("data.token", token)
    }

    override fun getToken(): String? {
        return storage.getString("data.token", null)
    }

    /**
     * Uses "backend.example" only when no API URL has been stored.
     */
    override fun getBaseUrl(): String {
        return storage.getString("settings.api_url", null) ?: "backend.example"
    }

    /**
     * Clears installerMode before restarting, so the restarted app reads the stored false and
     * starts outside installer mode.
     */
    override fun installerAppLogout() {
        installerMode = false
        App.restart()
    }

}
