/*
 * An edit text that reports focus gained and lost through one callback and lets callers react to
 * the enter key. A tap on an unfocused field reports true. Back or enter reports false, and back
 * also clears focus through loseFocus.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import com.fenlevan.scorpionapp.ui.util.extensions.closeKeyboard

open class FocusableEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var onDonePressedListener: (() -> Unit)? = null
    private var onFocusChangedListener: ((Boolean) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Reports only when a tap is released on a field that is not yet focused, so taps inside a
        // focused field stay silent.
        if (event.action == MotionEvent.ACTION_UP && !isFocused) {
            onFocusChangedListener?.invoke(true)
        }
        return super.onTouchEvent(event)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Handled before the keyboard consumes back, and only on release.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onFocusChangedListener?.invoke(false)
            loseFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            onDonePressedListener?.invoke()
            onFocusChangedListener?.invoke(false)
        }
        return super.onKeyUp(keyCode, event)
    }

    fun loseFocus() {
        context.closeKeyboard()
        // Turning focusable off clears focus and also turns off focus in touch mode, so both are
        // turned back on.
        isFocusable = false
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFocusChangedListener(listener: (Boolean) -> Unit) {
        this.onFocusChangedListener = listener
    }

    fun setOnDonePressedListener(listener: () -> Unit) {
        this.onDonePressedListener = listener
    }

    /**
     * Passing a builder makes the call go to the CharSequence overload rather than back to this
     * one.
     */
    fun setText(text: String) {
        this.setText(SpannableStringBuilder(text))
    }
}
