/*
 * The account screen's presenter–view contract: the view reports user actions such as edits, unit,
 * timezone and map type choices, and the presenter answers through the view calls that show the
 * user and the settings.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.User

interface AccountContract {
	interface Presenter {
		fun refreshUser()
		fun changedUnits(value: User.DistanceUnits)
		fun timezonePressed()
		fun selectedTimezone(timezone: String)
		fun mapTypePressed()
		fun selectedMapType(index: Int)
		/**
		 * The field tells which of FULLNAME, EMAIL or PHONE the value belongs to.
		 */
		fun finishedEditing(field: AccountField, value: String)
		fun changedAlerts(value: Boolean)
		fun selectedShowSpeedOnMap(value: Boolean)
	}

	interface View {
		fun showLoading(show: Boolean)
		fun showUser(user: AccountHolder)
		fun showTimezone(timezone: String)
		fun openTimezoneScreen()
		fun openMapSelection(selected: Int, mapTypes: List<String>)
		fun showAlerts(checked: Boolean)
		fun showShowSpeedOption(value: Boolean)
		fun disableTimezone()
		fun setMapType(type: String)
	}

	enum class AccountField {
		FULLNAME, EMAIL, PHONE
	}
}
