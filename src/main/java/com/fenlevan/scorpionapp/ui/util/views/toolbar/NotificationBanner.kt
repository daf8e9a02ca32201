/*
 * Inflates a notification banner, starts it collapsed and hidden, and slides it in or out on
 * request. show fills in the title, the button label and the click action before sliding the
 * banner down, and hide slides it back up. The context must be an Activity, or the cast in init
 * throws.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.SlideableRelativeLayout
import com.fenlevan.scorpionapp.ui.util.extensions.setFillHorizontal
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

class NotificationBanner(context: Context) {
    var container: View? = null

    init {
        // Inflated with no parent, so no layout params come from a parent.
        container = (context as Activity).layoutInflater.inflate(R.layout.all_notification_banner, null)
        container!!.setFillHorizontal()
        // The banner starts slid up and invisible.
        container!!.findViewById<SlideableRelativeLayout>(R.id.banner).slideUp(0)
        container!!.findViewById<SlideableRelativeLayout>(R.id.banner).setVisible(false)
    }

    fun show(title: String?, buttonTitle: String?, onClickListener: (() -> Unit)?) {
        container!!.findViewById<TextView>(R.id.title).text = title
        container!!.findViewById<TextView>(R.id.button).text = buttonTitle
        // Each call replaces the previous click action, and a null callback leaves the button
        // doing nothing.
        container!!.findViewById<TextView>(R.id.button).setOnClickListener {
            onClickListener?.invoke()
        }
        container!!.findViewById<SlideableRelativeLayout>(R.id.banner).slideDown(0)
    }

    fun hide() {
        container!!.findViewById<SlideableRelativeLayout>(R.id.banner).slideUp(0)
    }
}
