package com.fenlevan.scorpionapp.ui.storage

import org.json.JSONArray

/**
 * Can get, add, remove, and store user credentials.
 */
class CredentialsManager(private val storage: StorageProvider) {
	/**
	 * Gets all credentials.
	 */
	fun getCredentials(): List<Credentials> {
		val str = storage.getString("credentials", null)
		val creds: JSONArray
		if (str != null) {
			creds = JSONArray(str)
			if (creds.length() > 0) {
				// Each element is a JSON string, as written by storeCredentials, not a nested
				// object. A non-string element throws ClassCastException.
				return (0 until creds.length()).map { Credentials(creds.get(it) as String) }
			}
		}
		return emptyList()
	}

	/**
	 * Adds credentials, or updates the password if the email already exists.
	 */
	fun addCredential(email: String, password: String) {
		val credentials = getCredentials().toMutableList()
		// Emails are matched exactly and are case-sensitive.
		val existingCredential = credentials.firstOrNull { it.email == email }
		if (existingCredential != null) {
			// Changing the object in place is enough because the whole list is rewritten below.
			existingCredential.password = password
		} else {
			credentials.add(Credentials(email, password))
		}
		storeCredentials(credentials)
	}

	/**
	 * Removes an email from the list of saved credentials.
	 */
	fun removeEmail(email: String) {
		val credentials = getCredentials()
		// Storage is rewritten even when no entry matches.
		storeCredentials(credentials.filter { it.email != email })
	}

	/**
	 * Deletes the credentials.
	 */
	fun removeCredentials() {
		// After clearing, getCredentials returns an empty list.
		storage.setString("credentials", null)
	}

	/**
	 * Stores the credentials to storage.
	 */
	private fun storeCredentials(credentials: List<Credentials>) {
		val jsonArray = JSONArray()
		for (credential in credentials) jsonArray.put(credential.toJSON())
		storage.setString("credentials", jsonArray.toString())
	}
}
