package com.fenlevan.scorpionapp.ui.storage

import com.fenlevan.scorpionapp.data.util.jsonOf

import org.json.JSONObject

/**
 * Stores the user's credentials.
 */
class Credentials {
	var email: String
	var password: String

	constructor(json: String) {
		email = ""
		password = ""
		// Malformed JSON text throws here, so one bad entry makes the whole constructor fail.
		val json = JSONObject(json)
		// A literal "null" string becomes empty; a missing or unreadable field fails with a null check
		email = try {
			json.getString("email").let { if (it == "null") "" else it }
		} catch (e: Exception) {
			null
		}!!
		password = try {
			json.getString("password").let { if (it == "null") "" else it }
		} catch (e: Exception) {
			null
		}!!
	}

	constructor(email: String, password: String) {
		this.email = email
		this.password = password
	}

	/**
	 * Converts this Credentials object to a JSON string.
	 */
	fun toJSON(): String {
		// Keys must match those read by the string constructor.
		return jsonOf("email" to email, "password" to password).toString()
	}
}
