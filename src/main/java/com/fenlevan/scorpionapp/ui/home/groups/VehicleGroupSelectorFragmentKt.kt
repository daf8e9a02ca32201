/*
 * Declares an empty class with no members and no constructor parameters.
 */
package com.fenlevan.scorpionapp.ui.home.groups

class VehicleGroupSelectorFragmentKt
