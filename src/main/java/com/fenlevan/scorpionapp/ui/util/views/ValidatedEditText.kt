/*
 * Provides a Material text field that validates its content as one of three kinds read from a
 * layout attribute: email, password or PIN. validate clears the previous error, then sets a
 * string-resource error and returns false at the first failed rule, and otherwise returns true.
 * Password fields also clear their text on each tap.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.fenlevan.scorpionapp.R

class ValidatedEditText : TextInputEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ValidatedEditText,
                0, 0)

        try {

            // Without the attribute the kind is email; the other constructors never read
            // attributes and keep the initial 0, which is also email.
            type = a.getInt(R.styleable.ValidatedEditText_type, TYPE_EMAIL)

            // Password fields are cleared when tapped
            if (type == TYPE_PASSWORD) {
                setOnClickListener { text?.clear() }
            }

        } finally {
            a.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var type: Int = 0

    fun validate(): Boolean {

        // Clearing first stops a now-valid field from keeping an earlier message.
        setError(null)

        if (TextUtils.isEmpty(value())) {
            setError(context.getString(R.string.error_field_required))
            return false

        } else if (type == TYPE_EMAIL) {
            if (!validateEmail(value())) {
                setError(context.getString(R.string.error_invalid_email))
                return false
            }
        } else if (type == TYPE_PASSWORD) {
            if (!validatePassword(value())) {
                setError(context.getString(R.string.error_invalid_password))
                return false
            }
        } else if (type == TYPE_PIN) {
            if (!validatePIN(value())) {
                setError(context.getString(R.string.error_invalid_pin))
                return false
            }
        }

        // An unknown kind gets only the empty check, so any non-empty text passes.
        return true
    }

    private fun validateEmail(email: String): Boolean {
        // A loose shape check: "a@b." has length 4 and passes, while "a@b" fails.
        return email.contains("@") && email.contains(".") && email.length > 3
    }

    fun value(): String {
        return text.toString()
    }

    companion object {

        private const val TYPE_EMAIL = 0
        private const val TYPE_PASSWORD = 1
        private const val TYPE_PIN = 2

        private fun validatePassword(password: String): Boolean {
            // Means at least four characters, so "abc" fails.
            return !TextUtils.isEmpty(password) && password.length > 3
        }

        private fun validatePIN(pin: String): Boolean {
            return !TextUtils.isEmpty(pin) && pin.length > 3
        }
    }
}
