/*
 * Groups a journey list with its summary, vehicle and meta data; every part is nullable and starts
 * as null.
 */
package com.fenlevan.scorpionapp.data.models

class BehaviourVehicleJourneyList{
    var summary:BehaviourVehicleJourneySummary? = null
    var vehicle:BehaviourVehicleJourneyVehicle? = null
    var meta:Meta? = null
    var journeys:List<BehaviourVehicleJourney>? = null
}
