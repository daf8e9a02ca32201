/*
 * Fetches the timezone map from ConfigRepository, wraps each key as a searchable item and hands
 * the list to the view.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import com.fenlevan.scorpionapp.data.interfaces.Searchable
import com.fenlevan.scorpionapp.ui.domain.ConfigRepository

class SelectTimezonePresenter(private val view: SelectTimezoneContract.View): SelectTimezoneContract.Presenter
{
    // The request starts when the presenter is constructed. Only a success callback is given.
    init { ConfigRepository.getTimezones( { view.setTimezoneList(buildTimezoneList(it.timezones)) }, null ) }

    override fun selectedTimezone(timezone: Searchable)
    {
        // Casts to the inner class because every item in the list comes from `buildTimezoneList`.
        timezone as SearchableTimezone
        view.close(timezone.value)
    }

    private fun buildTimezoneList(timezones: Map<String, String>): List<Searchable> {
        // Only the map keys are kept. For example, {"UTC": x} becomes a single item titled "UTC",
        // and its value is dropped.
        return timezones.map { SearchableTimezone(it.key) }
    }

    inner class SearchableTimezone(var value: String): Searchable { override val searchTitle: String get() = value }
}
