/*
 * Lists the stored accounts as email rows, highlights the signed-in user's row, and lets the user
 * switch, add or remove accounts. Tapping a row signs in with that account's stored password
 * through AuthRepository, showing a loading view meanwhile and calling the user-update listener on
 * success. A long press opens a logout view whose callback calls logout. After each change,
 * refreshCredentials rebuilds the rows from the credential store in Injector.
 */
package com.fenlevan.scorpionapp.ui.menu.table.credentials

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.AuthRepository
import com.fenlevan.scorpionapp.ui.util.extensions.Fadeable
import com.fenlevan.scorpionapp.ui.util.extensions.color
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.LoadingView
import org.jetbrains.anko.childrenSequence

class CredentialsView : LinearLayout, Fadeable {

    private val loading: LoadingView

    constructor(context: Context) : super(context) {
        RelativeLayout.inflate(context, R.layout.credentials_view, this)
        loading = LoadingView(context)
        refreshCredentials()

        // The lambda handed to CredentialsLoginView calls refreshCredentials, so the rows can be
        // rebuilt from the store.
        findViewById<LinearLayout>(R.id.addAccount).setOnClickListener {
            CredentialsLoginView {
                refreshCredentials()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        RelativeLayout.inflate(context, R.layout.credentials_view, this)
        loading = LoadingView(context)
        refreshCredentials()

        findViewById<LinearLayout>(R.id.addAccount).setOnClickListener {
            CredentialsLoginView {
                refreshCredentials()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.credentials_view, this)
        loading = LoadingView(context)
        refreshCredentials()

        findViewById<LinearLayout>(R.id.addAccount).setOnClickListener {
            CredentialsLoginView {
                refreshCredentials()
            }
        }
    }

    /**
     * Clears the container, adds one row per stored credential, then colours every row. The row
     * whose text equals the current user's email is red and the others are dark gray. If two rows
     * share that email, both turn red. With no user, the colours stay as the text style set them.
     */
    internal fun refreshCredentials() {
        findViewById<LinearLayout>(R.id.container).removeAllViews()

        for (credentials in Injector.instance.credentials.getCredentials()) {
            addTextView(credentials.email)
        }

        Injector.instance.settings.user?.email?.let { email ->
            val container = findViewById<LinearLayout>(R.id.container)
            container.childrenSequence().forEach { view ->
                view as TextView

                view.setTextColor(
                    (
                        if (view.text.toString() == email) {
                            R.color.fleet_red
                        } else {
                            R.color.theme_text_gray_dark
                        }
                    ).color
                )
            }
        }
    }

    private fun login(email: String, success: (() -> Unit)? = null) {
        // Without a stored credential for this email, the method returns before showing the
        // loading view.
        val credentials = Injector.instance.credentials.getCredentials().firstOrNull { credentials ->
            credentials.email == email
        } ?: return

        loading.show()

        AuthRepository.login(credentials.email, credentials.password) { status, error ->

            loading.hide()

            when (status) {
                AuthRepository.LoginStatus.success -> {
                    // The caller's callback runs before the rebuild. From logout, this means the
                    // removed email is already gone when the rows are rebuilt.
                    success?.invoke()
                    refreshCredentials()
                    onUserUpdateListener?.invoke()
                }

                else -> {
                    (error ?: context.getString(R.string.login_error_generic)).let { text ->
                        DropdownToast.show(DropdownToast.ERROR, text)
                    }
                }
            }
        }
    }

    private var onLogoutListener: (() -> Unit)? = null
    private var onUserUpdateListener: (() -> Unit)? = null

    fun setOnLogoutListener(onLogoutListener: () -> Unit) {
        this.onLogoutListener = onLogoutListener
    }

    fun setOnUserUpdateListener(onUserUpdateListener: () -> Unit) {
        this.onUserUpdateListener = onUserUpdateListener
    }

    internal fun logout(email: String) {
        val credentials = Injector.instance.credentials

        // With exactly one stored credential, only the logout listener runs and nothing is removed
        // here, whichever email was passed.
        if (credentials.getCredentials().size == 1) {
            onLogoutListener?.invoke()
        } else if (email == Injector.instance.settings.user!!.email) {
            // Switch to another stored account before removing the active one
            val newUser = credentials.getCredentials().first { it.email != email }
            // Removal happens only in the success callback, so a failed login leaves the active
            // account stored and shown.
            login(newUser.email) {
                credentials.removeEmail(email)
            }
        } else {
            // An inactive account is removed at once and the rows are rebuilt.
            credentials.removeEmail(email)
            refreshCredentials()
        }
    }

    private fun addTextView(email: String) {
        val textView = TextView(context)
        // Each row is 50 units high, converted by toPx, with a start margin of 10.
        textView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 50.toPx()).apply {
            marginStart = 10.toPx()
        }
        textView.text = email
        textView.maxLines = 1
        textView.setTextAppearance(context, R.style.AppTheme_TextDisplayRegularNormalDarkGray)
        textView.setOnClickListener {
            // The email comes from the tapped row's text rather than the captured parameter.
            login((it as TextView).text.toString())
        }
        textView.setOnLongClickListener {
            CredentialsLogoutView(context, email) {
                logout((it as TextView).text.toString())
            }
            // Returning true consumes the long press.
            true
        }
        findViewById<LinearLayout>(R.id.container).addView(textView)
    }
}
