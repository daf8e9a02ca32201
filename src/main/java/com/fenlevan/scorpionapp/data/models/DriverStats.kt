/*
 * Mutable holder for a driver's score and journey totals, all starting at zero.
 */
package com.fenlevan.scorpionapp.data.models

class DriverStats {
    var score = 0
    var journeyCount = 0
    var journeyTotalDuration = 0
}
