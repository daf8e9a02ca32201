package com.fenlevan.scorpionapp.ui.notifications.notifications

import com.fenlevan.scorpionapp.data.models.AlertEvent

interface NotificationsContract {

    interface View {

        // Show alert event feeds
        fun showAlertEvents(alertEvents: List<AlertEvent>)

        // Broadcast an unread notification count of zero
        fun setNotificationsToZero()
    }

    interface Presenter {

        /**
         * Called on each resume to fetch and show the current alert events.
         */
        fun onViewResumed()

        // Mark alert event as read
        fun markAsRead(alertEvent: AlertEvent)
    }
}
