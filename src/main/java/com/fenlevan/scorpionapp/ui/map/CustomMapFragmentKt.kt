/*
 * Declares an empty class with no members, beside CustomMapFragment.
 */
package com.fenlevan.scorpionapp.ui.map

class CustomMapFragmentKt {
}
