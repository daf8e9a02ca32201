/*
 * Shows alert events in a bottom sheet list that closes this screen once collapsed, with a
 * NotificationsPresenter working through the View contract. Creating the presenter at the end of
 * onCreate broadcasts an unread count of zero at once, and each onResume has it load the events
 * and pass them back to showAlertEvents. Dismissing a row asks the presenter to mark that event
 * read, and the presenter then calls showAlertEvents again without that row.
 */
package com.fenlevan.scorpionapp.ui.notifications.notifications

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.AlertEvent
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.notifications.NotificationsViewHolder
import com.fenlevan.scorpionapp.ui.util.extensions.createIntent
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.notifications.*
import org.jetbrains.anko.internals.AnkoInternals

class NotificationsActivity() : BaseActivity(), NotificationsContract.View {

    override fun toolbar(): CustomToolbar? = null

    private lateinit var behavior: BottomSheetBehavior<*>
    internal lateinit var presenter: NotificationsPresenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notifications)

        // The holder factory reads presenter only when a row is dismissed, which happens after
        // onCreate has assigned it.
        recyclerView.setAdapter(R.layout.notifications_list_item,
                { view ->
                    val holder = NotificationsViewHolder(view)
                    holder.setOnDismissListener {
                        presenter.markAsRead(holder.item as AlertEvent)
                    }
                    holder
                }, null)

        behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    finish()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 at collapsed to 1 when fully expanded, so dragging the
                // sheet halfway down fades the main view to alpha 0.5.
                mainView.alpha = slideOffset
            }
        })

        presenter = NotificationsPresenter(this)
    }

    override fun onResume() {
        super.onResume()

        presenter.onViewResumed()
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations removes the transition as this screen leaves.
        overridePendingTransition(0, 0)
    }

    override fun showAlertEvents(alertEvents: List<AlertEvent>) {
        // An empty list shows the no-alerts text; the list is still set, so earlier rows are
        // cleared.
        noAlertsText.setVisible(alertEvents.isEmpty())
        recyclerView.setItems(alertEvents)
    }

    override fun setNotificationsToZero() {
        sendBroadcast(AnkoInternals.createIntent("broadcast_notifications", "unread" to "0"))
    }
}
