/*
 * A confirmation overlay that adds itself to the activity's content view, moves to the front,
 * inflates its layout and fades in, all during construction. Logout runs the callback and then
 * fades out, while cancel only fades out.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.Fadeable
import com.fenlevan.scorpionapp.ui.util.extensions.activity

class CredentialsLogoutView(context: Context, email: String, onLogoutClickListener: () -> Unit) : RelativeLayout(context), Fadeable {

    init {
        // The context must resolve to an activity or this throws.
        val activity = context.activity!!
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this)
        activity.findViewById<ViewGroup>(android.R.id.content).bringChildToFront(this)
        inflate(context, R.layout.credentials_logout_view, this)
        // Every literal "_email" in the resource string is replaced with the given address.
        findViewById<TextView>(R.id.title).text = context.getString(R.string.credentials_remove_email).replace("_email", email)
        fadeIn()
        findViewById<Button>(R.id.logout).apply { setOnClickListener {
            // The callback runs before the fade-out starts.
            onLogoutClickListener()
            fadeOut()
        } }
        findViewById<Button>(R.id.cancel).apply { setOnClickListener {
            fadeOut()
        } }
    }
}
