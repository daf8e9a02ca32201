/*
 * Wraps a mutable string-to-string timezone map, empty until assigned.
 */
package com.fenlevan.scorpionapp.data.models

class Timezones {
  var timezones: Map<String, String> = HashMap()
}
