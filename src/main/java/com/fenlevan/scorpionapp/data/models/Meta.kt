package com.fenlevan.scorpionapp.data.models

/**
 * The paging block of a list reply.
 */
class Meta {
    /**
     * Each of the four stays null until it is set from a reply.
     */
    var totalItems: Int? = null
    var itemCount: Int? = null
    var totalPages: Int? = null
    var currentPage: Int? = null
}
