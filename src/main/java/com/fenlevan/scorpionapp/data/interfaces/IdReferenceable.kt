/*
 * Requires implementers to expose a read-only integer id.
 */
package com.fenlevan.scorpionapp.data.interfaces

interface IdReferenceable {
    val id: Int
}
