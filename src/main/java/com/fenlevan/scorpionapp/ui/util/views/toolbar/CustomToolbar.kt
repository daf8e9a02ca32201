/*
 * Builds a toolbar at runtime and inserts it above an activity's existing root view. The
 * constructor wraps a Toolbar in an AppBarLayout, stacks it over a NotificationBanner in a
 * vertical container, and then moves the root view into a new vertical layout under that
 * container. Buttons, the search field or the title are added only after the toolbar has been
 * drawn, because they need its measured height and width. The finished-building listener runs
 * after those children are in place.
 */
package com.fenlevan.scorpionapp.ui.util.views.toolbar

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.absoluteBottom
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.fenlevan.scorpionapp.ui.util.extensions.setFillHorizontal
import com.fenlevan.scorpionapp.ui.util.extensions.setFillParent
import com.fenlevan.scorpionapp.ui.util.extensions.setHeight
import com.fenlevan.scorpionapp.ui.util.extensions.setOnViewDrawnListener
import com.fenlevan.scorpionapp.ui.util.extensions.setVerticalOrientation
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.extensions.LinearLayout
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.ToolbarButton

class CustomToolbar(
        private val activity: AppCompatActivity,
        private var title: String? = null,
        private var leftButton: ToolbarButton? = null,
        private var rightButton: ToolbarButton? = null,
        var search: ToolbarSearchView? = null
) {
    private val toolbar: Toolbar
    private var content: RelativeLayout? = null
    private var titleView: TextView? = null
    private var toolbarContainer: LinearLayout? = null
    private var toolbarFinishedBuildingListener: (() -> Unit)? = null

    var notificationBanner: NotificationBanner? = null

    init {
        // Uses the view with id activity_layout if there is one, otherwise the first child of the
        // platform content frame. If neither exists, the final cast of null to ViewGroup throws.
        val rootView = activity.findViewById<ViewGroup?>(R.id.activity_layout) ?: (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as ViewGroup

        // buildToolbar also creates content, so content is non-null by the time the draw callback
        // uses content!!.
        this.toolbar = buildToolbar()

        val appBarLayout = AppBarLayout(activity)
        appBarLayout.setFillHorizontal()

        appBarLayout.addView(this.toolbar)

        this.notificationBanner = NotificationBanner(activity)
        // The banner sits directly below the app bar, and remove() detaches this whole container.
        this.toolbarContainer = LinearLayout(activity, listOf(appBarLayout, this.notificationBanner!!.container!!))
        this.toolbarContainer!!.setFillHorizontal()
        this.toolbarContainer!!.setVerticalOrientation()

        // Replace the activity's root view with a vertical layout holding the toolbar above it
        val parent = rootView.parent as ViewGroup
        // A view can have only one parent, so the root must leave its old parent before the new
        // layout can adopt it.
        parent.removeView(rootView)

        val linearLayout = LinearLayout(activity, listOf(this.toolbarContainer!!, rootView))
        linearLayout.setFillParent()
        linearLayout.setVerticalOrientation()
        parent.addView(linearLayout)

        // Before layout the toolbar's height and width are zero, so children sized from them wait
        // for the draw callback.
        toolbar.setOnViewDrawnListener {
            this.leftButton?.addToToolbar(ToolbarButton.Side.left, toolbar.height, this.content!!)
            this.rightButton?.addToToolbar(ToolbarButton.Side.right, toolbar.height, this.content!!)

            // The search field wins over the title: because addToToolbar returns Unit, the elvis
            // branch adds the title only when search is null.
            this.search?.addToToolbar(toolbar.height, toolbar.width, this.content!!)
                    ?: this.title?.addTitle()

            // Only a listener registered before this callback runs gets called here.
            toolbarFinishedBuildingListener?.invoke()
        }
    }

    val absoluteBottom: Int
        get() = toolbar.absoluteBottom

    @SuppressLint("ResourceAsColor")
    private fun buildToolbar(): Toolbar {
        val toolbar = Toolbar(activity)
        toolbar.setFillHorizontal()
        // Zero content insets let content span the toolbar's full width.
        toolbar.minimumHeight = activity.resources.getDimensionPixelSize(R.dimen.toolbar_height)
        toolbar.setBackgroundColor(R.color.theme_primary.getColor())
        toolbar.setContentInsetsAbsolute(0, 0)
        toolbar.setVisible(true)

        this.content = RelativeLayout(activity)
        this.content!!.setFillParent()
        toolbar.addView(this.content)

        return toolbar
    }

    // Setup
    private fun String.addTitle() {
        // Spans the width at the toolbar's height, with centered text.
        val titleView = TextView(activity)
        content!!.addView(titleView)
        titleView.setFillHorizontal()
        (titleView as View).setHeight(toolbar.height)
        titleView.typeface = Typeface.createFromAsset(activity.assets, "fonts/SF-Pro-Text-Bold.otf")
        titleView.text = this
        titleView.setTextColor(R.color.theme_topbar_title.getColor())
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView.gravity = Gravity.CENTER
        // Kept so setTitle can change the text later.
        this@CustomToolbar.titleView = titleView
    }

    /**
     * Does nothing while no title view exists, which is the case before the first draw, when
     * search is set, or when no title was given.
     */
    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun removeSearchFocus() {
        // search.search is lateinit, so this throws if the search view has not yet been added to
        // the toolbar.
        search?.search?.loseFocus()
    }

    // Set actions

    fun setOnSearchDoneListener(listener: (String) -> Unit) {
        // Requires a search view that has been added to the toolbar, otherwise this throws. The
        // text is read when done is pressed, not when the listener is registered.
        search!!.search.setOnDonePressedListener {
            listener(search!!.search.stringValue)
        }
    }

    // Destroyers
    fun onDestroy() {
        // Only the buttons have destroy hooks; the search field and banner are left as they are.
        leftButton?.onDestroy()
        rightButton?.onDestroy()
    }

    // Util
    fun remove() {
        (this.toolbarContainer?.parent as? ViewGroup)?.removeView(this.toolbarContainer)
    }

    // Listener Setters
    fun setCustomToolbarFinishedBuilding(toolbarFinishedBuildingListener: () -> Unit) {
        // Replaces any earlier listener.
        this.toolbarFinishedBuildingListener = toolbarFinishedBuildingListener
    }
}
