package com.fenlevan.scorpionapp.ui.util.extensions

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Gives the animation interfaces (Expandable, Fadeable, Rotatable, Slideable) the view they work
 * on: the implementing view itself, or a fragment's view.
 */
interface ViewContainer {
    /**
     * A fragment gives its view, so it must be created; any other implementer must be a View.
     */
    fun thisView(): View = if (this is Fragment) requireView() else this as View
}
