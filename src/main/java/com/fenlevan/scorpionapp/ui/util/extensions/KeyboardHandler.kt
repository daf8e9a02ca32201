/*
 * Subscribes to the view's keyboard events on construction; currentSize holds the reported size
 * minus 80 while open and 0 when closed, and is updated before the callback runs.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.View

class KeyboardHandler(val view: View, val onOpenedListener: (Boolean) -> Unit) {

    var currentSize = 0

    init {
        view.setOnKeyboardOpenedListener { opened, size ->
            if (opened) currentSize = size - 80
            else currentSize = 0
            onOpenedListener(opened)
        }
    }
}
