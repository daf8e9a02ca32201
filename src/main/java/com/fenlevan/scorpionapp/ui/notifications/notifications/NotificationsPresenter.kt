package com.fenlevan.scorpionapp.ui.notifications.notifications

import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.domain.AlertEventRepository

class NotificationsPresenter(private val view: NotificationsContract.View): NotificationsContract.Presenter {

    /**
     * Stays null until the first load returns; dismissals before then leave it null.
     */
    var alertEvents: List<AlertEvent>? = null


    init {
        // Set notifications to zero on creation of presenter class
        view.setNotificationsToZero()
    }

    override fun onViewResumed() {
        // Load alert events
        AlertEventRepository.getAlertEvents({
            alertEvents = it
            // Keeps a copy so later dismissals can filter locally without refetching.
            view.showAlertEvents(it)
        }, null)
    }

    override fun markAsRead(alertEvent: AlertEvent) {
        // Mark as read
        AlertEventRepository.markRead(listOf(alertEvent.id), {}, null)

        // Notify view to show updated list
        alertEvents = alertEvents?.filter { it.id != alertEvent.id }
        // The row is removed at once, whatever the server's markRead result, which is ignored.
        view.showAlertEvents(alertEvents ?: listOf())
    }
}
