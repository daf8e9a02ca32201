package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.data.models.Journey
import com.fenlevan.scorpionapp.ui.util.extensions.reduceUniform

/**
 * Removes multiple positions from the journey and reduces its size,
 * keeping the first and last positions
 * @param size Number of max positions you want the journey to have
 */
fun Journey.reduce(size: Int) {
  // First and last positions are captured before reduction and written back after it, so the
  // endpoints always survive; an empty or null list throws here.
  val firstPos = positions!![0]
  val lastPos = positions!![positions!!.size - 1]

  positions = positions!!.reduceUniform(minOf(size, positions!!.size))

  val posList = positions!!.toMutableList()
  posList[0] = firstPos
  posList[positions!!.size - 1] = lastPos
  positions = posList
}
