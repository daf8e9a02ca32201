/*
 * Builds the side-menu contents for each app variant. getConfig switches on MenuConfigType,
 * resolves every label from string resources through the given context, and returns the items in
 * array order together with a list or grid layout type. The fleet branch also reads isDriverMode
 * from the shared Injector settings, so Injector.init must have run before a fleet menu is
 * requested. Labels are looked up again on every call and new item objects are created each time,
 * so nothing is cached between calls.
 */
package com.fenlevan.scorpionapp.ui

import android.content.Context

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.account.account.AccountFragment
import com.fenlevan.scorpionapp.ui.crashdetection.landing.CrashDetectionFragment
import com.fenlevan.scorpionapp.ui.driver.dashboard.DriverDashboardFragment
import com.fenlevan.scorpionapp.ui.driver.journeys.DriverJourneysFragment
import com.fenlevan.scorpionapp.ui.driverbehaviour.driverbehaviour.DriverBehaviourFragment
import com.fenlevan.scorpionapp.ui.home.home.HomeFragment
import com.fenlevan.scorpionapp.ui.journeys.journeys.JourneysFragment
import com.fenlevan.scorpionapp.ui.menu.grid.ActivityMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BaseMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.BlankMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.FragmentMenuItem
import com.fenlevan.scorpionapp.ui.menu.grid.LogoutMenuItem
import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsActivity
import com.fenlevan.scorpionapp.ui.search.search.SearchFragment
import com.fenlevan.scorpionapp.ui.search.vehicle.VehicleActivity
import com.fenlevan.scorpionapp.ui.sos.SOSFragment
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsFragment
import com.fenlevan.scorpionapp.ui.vehicle.modes.VehicleModesFragment

/**
 * Holds no state. getConfig is its entry point, and each call builds a new MenuConfigData.
 */
object MenuConfig {
    /**************************************************************
     * Functions
     **************************************************************/

    fun getConfig(context: Context, type: MenuConfigType): MenuConfigData {
        // Build config by config type

        when (type) {

            // Fleet splits on driver mode: normal mode yields nine items and driver mode yields
            // six, both in list layout.
            MenuConfigType.fleet -> {

                // Goes through the lazy SettingsManager, so the first call here also creates it
                // from Injector's storage and resources.
                if (!Injector.instance.settings.isDriverMode) {
                    // Build normal menu
                    val home = context.getString(R.string.menu_home)
                    // All labels are resolved before the items are built, and each item receives
                    // only the finished text.
                    val vehicles = context.getString(R.string.menu_vehicles)
                    val journeys = context.getString(R.string.menu_journeys)
                    val driverBehaviour = context.getString(R.string.menu_driver_behaviour)
                    val notifications = context.getString(R.string.menu_notifications)
                    // The settings label opens AccountFragment here, as it does in every branch.
                    val settings = context.getString(R.string.menu_settings)
                    // Here the SOS label goes with SOSFragment; stoptrack shows the same fragment
                    // under its contact support label.
                    val sos = context.getString(R.string.menu_sos)
                    val logout = context.getString(R.string.menu_logout)

                    // Nine entries: seven navigation items (six fragments and the notifications
                    // activity), then a BlankMenuItem, then logout last. listOf below keeps this
                    // order.
                    val items = arrayOf<BaseMenuItem>(
                        FragmentMenuItem(
                            fragmentClass = HomeFragment::class.java,
                            text = home,
                            icon = R.drawable.side_menu_map
                        ),
                        FragmentMenuItem(
                            fragmentClass = SearchFragment::class.java,
                            text = vehicles,
                            icon = R.drawable.side_menu_vehicles
                        ),
                        FragmentMenuItem(
                            fragmentClass = JourneysFragment::class.java,
                            text = journeys,
                            icon = R.drawable.side_menu_journeys
                        ),
                        FragmentMenuItem(
                            fragmentClass = DriverBehaviourFragment::class.java,
                            text = driverBehaviour,
                            icon = R.drawable.side_menu_behaviour_unselected
                        ),
                        ActivityMenuItem(
                            activityClass = NotificationsActivity::class.java,
                            text = notifications,
                            icon = R.drawable.side_menu_notification
                        ),
                        FragmentMenuItem(
                            fragmentClass = AccountFragment::class.java,
                            text = settings,
                            icon = R.drawable.side_menu_settings
                        ),
                        FragmentMenuItem(
                            fragmentClass = SOSFragment::class.java,
                            text = sos,
                            icon = R.drawable.side_menu_sos
                        ),
                        BlankMenuItem(),
                        LogoutMenuItem(
                            text = logout,
                            icon = R.drawable.side_menu_logout
                        ),
                    )

                    // Spreading the array into listOf copies its elements into a read-only list in
                    // the same order.
                    return MenuConfigData(
                        listOf(*items), MenuLayoutType.list
                    )
                } else {
                    // Build driver mode menu
                    val dashboard = context.getString(R.string.menu_dashboard)
                    // vehicleLocaiton labels the VehicleActivity entry, the only activity item in
                    // this menu. Its icon reuses side_menu_map from the fleet home entry.
                    val vehicleLocaiton = context.getString(R.string.menu_vehicle_location)
                    val journeys = context.getString(R.string.menu_journeys)
                    val settings = context.getString(R.string.menu_settings)
                    val logout = context.getString(R.string.menu_logout)

                    // Driver mode replaces the home, vehicle search and driver behaviour entries
                    // with a driver dashboard, a vehicle activity and driver-specific journeys,
                    // and drops notifications and SOS. That gives six entries, with BlankMenuItem
                    // just before logout as in the other list menus.
                    val items = arrayOf<BaseMenuItem>(
                        FragmentMenuItem(
                            fragmentClass = DriverDashboardFragment::class.java,
                            text = dashboard,
                            icon = R.drawable.side_menu_driver_dashboard
                        ),
                        ActivityMenuItem(
                            activityClass = VehicleActivity::class.java,
                            text = vehicleLocaiton,
                            icon = R.drawable.side_menu_map
                        ),
                        FragmentMenuItem(
                            fragmentClass = DriverJourneysFragment::class.java,
                            text = journeys,
                            icon = R.drawable.side_menu_journeys
                        ),
                        FragmentMenuItem(
                            fragmentClass = AccountFragment::class.java,
                            text = settings,
                            icon = R.drawable.side_menu_settings
                        ),
                        BlankMenuItem(),
                        LogoutMenuItem(
                            text = logout,
                            icon = R.drawable.side_menu_logout
                        ),
                    )

                    // Uses the same list layout as normal fleet mode, so only the items differ
                    // between the two fleet branches.
                    return MenuConfigData(
                        listOf(*items), MenuLayoutType.list
                    )
                }
            }

            // Stoptrack is the only branch that uses grid layout. It uses side_menu_grid icons and
            // upper-cases every label.
            MenuConfigType.stoptrack -> {
                // Build menu
                val locate = context.getString(R.string.menu_locate).toUpperCase()
                // toUpperCase with no argument uses the default locale, so casing follows the
                // device language; a resolved label such as Journeys becomes JOURNEYS.
                val journeys = context.getString(R.string.menu_journeys).toUpperCase()
                val myDriving = context.getString(R.string.menu_my_driving).toUpperCase()
                val vehicleDetails =
                    context.getString(R.string.vehicle_details_vehicle_details).toUpperCase()
                val modes = context.getString(R.string.menu_modes).toUpperCase()
                // Labels NotificationsActivity, the single activity item in the grid.
                val alerts = context.getString(R.string.menu_alerts).toUpperCase()
                val contactSupport = context.getString(R.string.menu_contact_support).toUpperCase()
                // Uses menu_settings_account rather than the menu_settings string the other
                // branches use, though it still opens AccountFragment.
                val settings = context.getString(R.string.menu_settings_account).toUpperCase()
                val logout = context.getString(R.string.menu_logout).toUpperCase()

                // Nine entries with no BlankMenuItem, so logout comes straight after the account
                // item. JourneysFragment and DriverBehaviourFragment are reused under stoptrack
                // labels.
                val items = arrayOf<BaseMenuItem>(
                    FragmentMenuItem(
                        fragmentClass = HomeFragment::class.java,
                        text = locate,
                        icon = R.drawable.side_menu_grid_locate
                    ),
                    FragmentMenuItem(
                        fragmentClass = JourneysFragment::class.java,
                        text = journeys,
                        icon = R.drawable.side_menu_grid_journeys
                    ),
                    FragmentMenuItem(
                        fragmentClass = DriverBehaviourFragment::class.java,
                        text = myDriving,
                        icon = R.drawable.side_menu_grid_driving
                    ),
                    FragmentMenuItem(
                        fragmentClass = VehicleDetailsFragment::class.java,
                        text = vehicleDetails,
                        icon = R.drawable.side_menu_grid_vehicle_details
                    ),
                    FragmentMenuItem(
                        fragmentClass = VehicleModesFragment::class.java,
                        text = modes,
                        icon = R.drawable.side_menu_grid_modes
                    ),
                    ActivityMenuItem(
                        activityClass = NotificationsActivity::class.java,
                        text = alerts,
                        icon = R.drawable.side_menu_grid_notifications
                    ),
                    FragmentMenuItem(
                        fragmentClass = SOSFragment::class.java,
                        text = contactSupport,
                        icon = R.drawable.side_menu_grid_help
                    ),
                    FragmentMenuItem(
                        fragmentClass = AccountFragment::class.java,
                        text = settings,
                        icon = R.drawable.side_menu_grid_settings
                    ),
                    LogoutMenuItem(
                        text = logout,
                        icon = R.drawable.side_menu_grid_logout
                    ),
                )

                // Grid layout; every other branch returns list.
                return MenuConfigData(
                    listOf(*items), MenuLayoutType.grid
                )
            }


            // Adventure matches the normal fleet menu without driver behaviour and with a crash
            // detection entry added after SOS.
            MenuConfigType.adventure -> {
                // Build menu
                val home = context.getString(R.string.menu_home)
                // Adventure and triumph both reach SearchFragment for vehicles but use different
                // strings: menu_vehicles here and menu_garage in triumph.
                val vehicles = context.getString(R.string.menu_vehicles)
                val journeys = context.getString(R.string.menu_journeys)
                val notifications = context.getString(R.string.menu_notifications)
                val settings = context.getString(R.string.menu_settings)
                val sos = context.getString(R.string.menu_sos)
                // Label for the CrashDetectionFragment entry, which appears in no other branch.
                val crash = context.getString(R.string.menu_crash_detection)
                val logout = context.getString(R.string.menu_logout)

                // Nine entries: seven navigation items, then BlankMenuItem, then logout.
                val items = arrayOf<BaseMenuItem>(
                    FragmentMenuItem(
                        fragmentClass = HomeFragment::class.java,
                        text = home,
                        icon = R.drawable.side_menu_map
                    ),
                    FragmentMenuItem(
                        fragmentClass = SearchFragment::class.java,
                        text = vehicles,
                        icon = R.drawable.side_menu_vehicles
                    ),
                    FragmentMenuItem(
                        fragmentClass = JourneysFragment::class.java,
                        text = journeys,
                        icon = R.drawable.side_menu_journeys
                    ),
                    ActivityMenuItem(
                        activityClass = NotificationsActivity::class.java,
                        text = notifications,
                        icon = R.drawable.side_menu_notification
                    ),
                    FragmentMenuItem(
                        fragmentClass = AccountFragment::class.java,
                        text = settings,
                        icon = R.drawable.side_menu_settings
                    ),
                    FragmentMenuItem(
                        fragmentClass = SOSFragment::class.java,
                        text = sos,
                        icon = R.drawable.side_menu_sos
                    ),
                    FragmentMenuItem(
                        fragmentClass = CrashDetectionFragment::class.java,
                        text = crash,
                        icon = R.drawable.side_menu_crash_detection
                    ),
                    BlankMenuItem(),
                    LogoutMenuItem(
                        text = logout,
                        icon = R.drawable.side_menu_logout
                    ),
                )

                // Returned in list layout, like the fleet branches.
                return MenuConfigData(
                    listOf(*items), MenuLayoutType.list
                )
            }

            // Triumph is the adventure menu without crash detection, which gives eight entries.
            // The vehicles entry keeps SearchFragment and side_menu_vehicles but takes the
            // menu_garage label.
            MenuConfigType.triumph -> {
                // Build menu
                val home = context.getString(R.string.menu_home)
                val vehicles = context.getString(R.string.menu_garage)
                val journeys = context.getString(R.string.menu_journeys)
                val notifications = context.getString(R.string.menu_notifications)
                val settings = context.getString(R.string.menu_settings)
                val sos = context.getString(R.string.menu_sos)
                val logout = context.getString(R.string.menu_logout)

                // The order matches adventure up to SOS, then BlankMenuItem and logout follow.
                val items = arrayOf<BaseMenuItem>(
                    FragmentMenuItem(
                        fragmentClass = HomeFragment::class.java,
                        text = home,
                        icon = R.drawable.side_menu_map
                    ),
                    FragmentMenuItem(
                        fragmentClass = SearchFragment::class.java,
                        text = vehicles,
                        icon = R.drawable.side_menu_vehicles
                    ),
                    FragmentMenuItem(
                        fragmentClass = JourneysFragment::class.java,
                        text = journeys,
                        icon = R.drawable.side_menu_journeys
                    ),
                    ActivityMenuItem(
                        activityClass = NotificationsActivity::class.java,
                        text = notifications,
                        icon = R.drawable.side_menu_notification
                    ),
                    FragmentMenuItem(
                        fragmentClass = AccountFragment::class.java,
                        text = settings,
                        icon = R.drawable.side_menu_settings
                    ),
                    FragmentMenuItem(
                        fragmentClass = SOSFragment::class.java,
                        text = sos,
                        icon = R.drawable.side_menu_sos
                    ),
                    BlankMenuItem(),
                    LogoutMenuItem(
                        text = logout,
                        icon = R.drawable.side_menu_logout
                    ),
                )

                // Every branch of the when returns, which is why the function needs no return
                // after it; a new MenuConfigType value needs its own branch here.
                return MenuConfigData(
                    listOf(*items), MenuLayoutType.list
                )
            }
        }
    }

}
