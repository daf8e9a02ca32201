/*
 * Shows a colored banner that slides down from the top of the current activity, stays for a set
 * time, then slides back up and removes itself. Callers use the companion functions, which only
 * construct an instance. The constructor inflates the banner and fills in its icon, title and
 * message by type, then waits for the first layout pass that has a nonzero size. That layout
 * callback places the banner just above the top and calls show, whose end action schedules hide; a
 * tap can also call hide, and a flag keeps it from running twice.
 */
package com.fenlevan.scorpionapp.ui.util.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.getActivity
import com.fenlevan.scorpionapp.ui.util.extensions.getRootView
import com.fenlevan.scorpionapp.ui.util.extensions.inflate
import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import kotlinx.android.synthetic.main.all_dropdown_dialog.view.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DropdownToast private constructor(val type: Int,
                                        val message: String,
                                        private val duration: Int) {

    /**
     * Resources and icon drawables come from this context, and the activity is looked up from it
     * when the banner is built.
     */
    val context: Context = Injector.instance.context
    /**
     * Stays null if no activity was found, in which case show and hide do nothing.
     */
    internal var container: View? = null
    /**
     * Guards against the tap and the timer both starting the slide-up animation.
     */
    private var isHiding = false

    /**
     * If no activity is found yet, one retry runs 50 ms later; if that also finds none, the banner
     * is never shown.
     */
    init {
        if (context.getActivity() != null) {
            buildContainer(context.getActivity())
        } else {
            // No activity yet; try again shortly
            Handler().postDelayed({ buildContainer(Injector.instance.context.getActivity()) }, 50)
        }
    }

    @SuppressLint("InflateParams")
    private fun buildContainer(activity: Activity?) {
        val lp = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        lp.addRule(RelativeLayout.ALIGN_TOP)
        val view = activity?.layoutInflater?.inflate(
                R.layout.all_dropdown_dialog,
                activity.getRootView(),
                lp)
        container = view?.dropdown
        // Waits until the banner has been measured so its height is known, then removes itself so
        // the start position is set and show runs only once. For a 120 px tall banner, y becomes
        // -120 and show slides it to 0.
        container?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                container?.let {
                    if (it.measuredWidth > 0 && it.measuredHeight > 0) {
                        it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        it.y = -it.measuredHeight.toFloat()
                        show()
                    }
                }
            }
        })
        container?.setOnClickListener { hide() }
        view?.let { initContents(type, message, it) }
    }

    @SuppressLint("InflateParams")
    private fun initContents(type: Int, message: String, view: View) {
        var icon: Icon = FontAwesomeIcons.fa_check_circle
        var color = 0
        var title: String = ""
        // Each type picks its icon, background color and title; the icon is always drawn white.
        when (type) {
            SUCCESS -> {
                icon = FontAwesomeIcons.fa_check_circle
                color = R.color.md_green_500
                title = "Success"
            }
            WARNING -> {
                icon = FontAwesomeIcons.fa_exclamation_circle
                color = R.color.md_orange_500
                title = "Warning"
            }
            ERROR -> {
                icon = FontAwesomeIcons.fa_times_circle
                color = R.color.md_red_500
                title = "Error"
            }
        }
        view.title.text = title
        view.icon.setImageDrawable(IconDrawable(context, icon)
                .colorRes(R.color.md_white_1000).actionBarSize())
        view.description.text = message
        container?.setBackgroundColor(ResourcesCompat.getColor(context.resources, color, null))
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun show() {
        container ?: return
        // Slides in over 500 ms, and the 3000 ms (show) or 5500 ms (showLong) countdown starts
        // only after the slide ends, so a short banner stays fully visible for about 3 s.
        container!!.animate()
                .y(0f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction { Handler().postDelayed({ hide() }, duration.toLong()) }
                .start()
    }

    @SuppressLint("ObjectAnimatorBinding", "ClosableResultLeak")
    private fun hide() {
        // Slides up by the measured height, back to where show started, then removes the banner
        // from its parent on the UI thread.
        if (isHiding || container == null) return
        isHiding = true
        val view = container
        view!!.animate()
                .y(-view.measuredHeight.toFloat())
                .setDuration(ANIMATION_DURATION)
                .withEndAction {
                    doAsync {
                        uiThread {
                            val parent = container?.parent
                            if (parent is ViewGroup) parent.removeView(container)
                        }
                    }
                }
                .start()
    }

    companion object {
        private const val ANIMATION_DURATION: Long = 500

        private const val HIDE_DELAY_SHORT = 3000
        private const val HIDE_DELAY_LONG = 5500

        const val SUCCESS = 0
        const val WARNING = 1
        const val ERROR = 2

        fun show(type: Int, message: String) {
            DropdownToast(type, message, HIDE_DELAY_SHORT)
        }

        fun showLong(type: Int, message: String) {
            DropdownToast(type, message, HIDE_DELAY_LONG)
        }

        /**
         * The resource overloads look up the string first, then work like the text overloads.
         */
        fun show(type: Int, messageId: Int) {
            val message = Injector.instance.context.getString(messageId)
            DropdownToast(type, message, HIDE_DELAY_SHORT)
        }

        fun showLong(type: Int, messageId: Int) {
            val message = Injector.instance.context.getString(messageId)
            DropdownToast(type, message, HIDE_DELAY_LONG)
        }
    }
}
