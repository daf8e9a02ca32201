package com.fenlevan.scorpionapp.ui.storage

import android.content.res.Resources

/**
 * Can fetch resource strings. Act as a mock resources in unit tests.
 *
 */
class ResourceProvider(resources: Resources) {
	private var resources: Resources

	/**
	 * Returns the string for the given resource id.
	 */
	fun getString(stringResId: Int): String {
		// Throws Resources.NotFoundException for an unknown id.
		return resources.getString(stringResId)
	}

	init {
		this.resources = resources
	}
}
