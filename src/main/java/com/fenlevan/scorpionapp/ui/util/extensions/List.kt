/*
 * Samples a list down to a fixed count at an even stride, starting from the last element and
 * moving toward the first.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import kotlin.math.ceil

infix fun <T> List<T>.reduceUniform(newLength: Int): List<T> {
    val length = size
    val newList = mutableListOf<T>()
    val step = length.toDouble() / newLength
    var index = length - 1.0

    while (newList.size < newLength) {
        // Negative positions clamp to 0; for example, size 10 and newLength 4 give step 2.5 and
        // pick indices 9, 7, 4, 2, so the result runs last-to-first.
        newList.add(get(ceil(index).toInt().let { if (it < 0) 0 else it })!!)
        index -= step
    }

    return newList
}
