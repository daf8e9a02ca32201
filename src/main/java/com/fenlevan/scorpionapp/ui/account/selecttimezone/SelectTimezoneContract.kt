/*
 * Declares the pair of interfaces through which the timezone screen and its presenter call each
 * other.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import com.fenlevan.scorpionapp.data.interfaces.Searchable

interface SelectTimezoneContract
{
    interface View
    {
        fun setTimezoneList(timezones: List<Searchable>)
        fun close(selectedTimezone: String)
    }

    interface Presenter
    {
        fun selectedTimezone(timezone: Searchable)
    }
}
