package com.fenlevan.scorpionapp.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Base of the app's activities: applies the default font and puts the toolbar from toolbar() above
 * the content view.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The toolbar currently shown; null until onCreate has finished, and when toolbar() gives none.
     */
    var customToolbar: CustomToolbar? = null

    // Set once the first toolbar has been built; reloadToolbar does nothing before that.
    private var toolbarBuilt = false

    /**
     * Builds this screen's toolbar; CustomToolbar wraps the content view as it is constructed.
     * Return null for a screen without one.
     */
    abstract fun toolbar(): CustomToolbar?

    override fun attachBaseContext(newBase: Context) {
        // Every activity context is wrapped by Calligraphy, so inflated text views pick up the
        // default font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The first toolbar is built after onCreate has run, once the content view is set, presenters
     * exist and any fragment added in onCreate is attached, so toolbar() may read all of them.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The flag must be set first, because reloadToolbar would otherwise return at once.
        toolbarBuilt = true
        reloadToolbar()
    }

    /**
     * Replaces the toolbar with a new one from toolbar(), e.g. after the title changed. Called
     * during onCreate it does nothing, as the first toolbar is built right after.
     */
    fun reloadToolbar() {
        if (!toolbarBuilt) return
        // The old toolbar is torn down and removed before toolbar() builds the next one, so two
        // never wrap the content at once.
        customToolbar?.onDestroy()
        customToolbar?.remove()
        customToolbar = toolbar()
    }

    override fun onDestroy() {
        // The toolbar is released before the activity's own teardown.
        customToolbar?.onDestroy()
        super.onDestroy()
    }
}
