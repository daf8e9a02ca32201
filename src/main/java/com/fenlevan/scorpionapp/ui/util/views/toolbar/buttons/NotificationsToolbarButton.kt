/*
 * Puts a NotificationsButton drawable in the toolbar and opens NotificationsActivity on tap. The
 * drawable is created in getDrawable and kept, so onDestroy can unregister it.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size

import com.fenlevan.scorpionapp.ui.notifications.notifications.NotificationsActivity
import com.fenlevan.scorpionapp.ui.util.views.NotificationsButton

import org.jetbrains.anko.startActivity

class NotificationsToolbarButton(context: Context) : ToolbarButton(context) {
    override fun getTag(): String = "notificationsButton"
    /**
     * If this button was never added to a toolbar, the field is still null and nothing is
     * unregistered.
     */
    override fun onDestroy() {
        notificationsButton?.unregister()
    }

    override fun getDrawable(context: Context): Drawable {
        // Each call replaces the stored reference, so only the most recently created drawable is
        // unregistered later.
        notificationsButton = NotificationsButton(context)
        return notificationsButton!!
    }

    override fun getSize(toolbarHeight: Int): Size = Size((toolbarHeight * 0.45).toInt(), toolbarHeight)

    private var notificationsButton: NotificationsButton? =  null

    init {
        setOnToolBarButtonClicked {
            context.startActivity<NotificationsActivity>()
        }
    }
}
