/*
 * Holds one permission record: an integer id plus four mutable text fields.
 */
package com.fenlevan.scorpionapp.data.models

data class Permission (
  var id: Int,
  var name: String,
  var description: String,
  var group: String,
  var type: String,
)
