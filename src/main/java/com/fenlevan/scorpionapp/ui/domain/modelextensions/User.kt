/*
 * A user is a super user only when its type exactly equals CustomerSuper.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.User

val User.isSuperUser: Boolean
  get() = type == "CustomerSuper"
