package com.fenlevan.scorpionapp.data.interfaces

/**
 * An item that search lists show and filter by its title.
 */
interface Searchable {
    /**
     * Used for both showing and filtering, so it is never null.
     */
    val searchTitle: String
}
