/*
 * Follows the same one-shot polling pattern for vehicles: each start fetches through
 * VehicleRepository, passes the outcome to any listener set beforehand, then runs completion.
 */
package com.fenlevan.scorpionapp.ui.domain.polling.vehicle

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.polling.PollObject

class VehiclePoll : PollObject {

    private var onPollListener: ((success: Boolean, error: APIError?) -> Unit)? = null

    /**
     * The listener is nulled before completion in both branches, so a second start without another
     * setPollListener call notifies no one.
     */
    override fun start(completion: (() -> Unit)) {
        VehicleRepository.getVehicles(
            success = {
                onPollListener?.invoke(true, null)
                onPollListener = null

                completion.invoke()
            },
            error = { error ->
                onPollListener?.invoke(false, error)
                onPollListener = null

                completion.invoke()
            })
    }

    override fun setPollListener(onPollListener: ((success: Boolean, error: APIError?) -> Unit)?) {
        this.onPollListener = onPollListener
    }
}
