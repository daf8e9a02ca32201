/*
 * A fragment that tracks one tracker's installation: on each timer tick it finds the tracker again
 * by MAC address in the activity's list and redraws a checklist of install steps and a collapsible
 * details panel. timerLoop moves to the UI thread, replaces the tracker field and calls updateUI.
 * updateUI then does one of three things: it returns to search when the tracker is gone, shows the
 * completed view for IS_SET or IS_UNSET, or clears the steps with unCheckEverything and marks each
 * one again from the tracker's fields. The hint text and details panel open and close through the
 * View extensions expandTo, expand and collapse, which animate layoutParams.height. Between ticks
 * only the tracker field carries state, and its MAC address is the lookup key.
 */
package com.melratec.installer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.github.ybq.android.spinkit.SpinKitView
import com.melratec.installer.data.InstallPhase
import com.melratec.installer.data.ModemStatus
import com.melratec.installer.data.Tracker
import com.melratec.installer.data.UnitState
import com.melratec.installer.extensions.isVisible
import com.melratec.installer.extensions.setVisible
import com.melratec.installer.extensions.toPx

/**
 * Keeps a no-argument constructor for the framework; a fragment created that way starts with a
 * null tracker, so its first lookup only matches a listed tracker whose MAC address is itself
 * null.
 */
class InstallFragment() : TimerFragment() {

    /**
     * Holds the last tracker found; each tick replaces it with the list entry that has the same
     * MAC address, or with null.
     */
    var tracker: Tracker? = null

    constructor(tracker: Tracker) : this() {
        this.tracker = tracker
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_install, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Toggles the panel from its current visibility, so each press flips it between shown and
        // hidden.
        requireView().findViewById<Button>(R.id.moreDetails).setOnClickListener {
            val detailsContainer = requireView().findViewById<LinearLayout>(R.id.trackerDetailsContainer)
            showDetails(!detailsContainer.isVisible)
        }

        requireView().findViewById<TextView>(R.id.helpText).setOnClickListener {
            showHint(null)
        }

        // Each step shows its hint only while its status is false; tapping a step already marked
        // done does nothing.
        requireView().findViewById<InstallStepView>(R.id.stepBattery).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepBattery).status)
                showHint(getString(R.string.install_step_battery_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepIgnition).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepIgnition).status)
                showHint(getString(R.string.install_step_ignition_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepGSM).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepGSM).status)
                showHint(getString(R.string.instal_step_gsm_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepVTS).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepVTS).status)
                showHint(getString(R.string.instal_step_vts_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepSatellite).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepSatellite).status)
                showHint(getString(R.string.install_step_satellite_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepServer1).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepServer1).status)
                showHint(getString(R.string.install_step_server_1_hint))
        }

        requireView().findViewById<InstallStepView>(R.id.stepServer2).setOnClickListener {
            if(!requireView().findViewById<InstallStepView>(R.id.stepServer2).status)
                showHint(getString(R.string.install_step_server_2_hint))
        }
        // Start with the hint and details collapsed, and the VTS and server steps hidden; updateUI
        // reveals each one when the install phase reaches it, and nothing here hides them again.
        showHint(null)
        showDetails(false)
        requireView().findViewById<InstallStepView>(R.id.stepVTS).setVisible(false)
        requireView().findViewById<InstallStepView>(R.id.stepServer2).setVisible(false)
        requireView().findViewById<InstallStepView>(R.id.stepServer1).setVisible(false)
    }


    override fun timerLoop() {
        super.timerLoop()
        // If the fragment has no activity or it is not InstallerMainActivity, the tick does
        // nothing.
        val main = (activity as? InstallerMainActivity) ?: return
        // The tracker is looked up again by MAC address in the activity's current list on every
        // tick. If it is no longer listed, or no tracker was set, this becomes null and updateUI
        // returns to search. The list is read on the UI thread, where it changes.
        main.runOnUiThread {
            tracker = main.list.firstOrNull { it.macAddress == (tracker?.macAddress)}
            updateUI()
        }



    }

    private fun updateUI() {
        // Copied to a local so the null check holds for the rest of the method even though the
        // field is reassigned each tick.
        val tracker = this.tracker
        if(tracker == null){
            (activity as? InstallerMainActivity)?.let {
                it.openSearch()
                Toast.makeText(it, "Lost connection with the tracker", Toast.LENGTH_LONG).show()
            }
            return
        }
        // Stops before requireView and requireContext, which throw once the fragment is detached.
        if(this.activity == null) return

        requireView().findViewById<TextView>(R.id.trackerId).text = "Unit ${tracker.id}"
        updateDetails(tracker)

        // A finished unit skips the checklist; the battery warning appears only when
        // internalBatteryReady is exactly false, and null hides it.
        if(tracker.state == UnitState.IS_SET || tracker.state == UnitState.IS_UNSET) {
            showCompleted()
            requireView().findViewById<LinearLayout>(R.id.batteryWarning).setVisible(tracker.internalBatteryReady == false)

            return
        }

        // Clears everything first so a step that went back to failing is shown unchecked again on
        // this tick.
        unCheckEverything()

        // Comparing with true counts a null reading as not ready.
        requireView().findViewById<InstallStepView>(R.id.stepBattery).showStatus(tracker.internalBatteryReady == true)
        requireView().findViewById<InstallStepView>(R.id.stepIgnition).showStatus(tracker.ignition == true)
        requireView().findViewById<InstallStepView>(R.id.stepGSM).showStatus(tracker.modemStatus == ModemStatus.ONLINE)

        //For VTS is a bit more complicated

        requireView().findViewById<InstallStepView>(R.id.stepVTS).showStatus(true)
        // VTS is marked done by default and shows as pending only during INSTALL_CHECK_VTS. Once
        // revealed it stays visible, so in any later phase it shows as done.
        if(tracker.installPhase == InstallPhase.INSTALL_CHECK_VTS){
            requireView().findViewById<InstallStepView>(R.id.stepVTS).setVisible(true)
            requireView().findViewById<InstallStepView>(R.id.stepVTS).showStatus(false)
        }


        requireView().findViewById<InstallStepView>(R.id.stepSatellite).showStatus(tracker.gpsFix == true)

        //For Server is also a bit more complicated
        requireView().findViewById<InstallStepView>(R.id.stepServer1).showStatus(true)
        // installPhase must be non-null here; a null value throws. The first server step is
        // pending only during INSTALL_CHECK_HELLO and otherwise shows as done.
        if(tracker.installPhase!! == InstallPhase.INSTALL_CHECK_HELLO){
            requireView().findViewById<InstallStepView>(R.id.stepServer1).setVisible(true)
            requireView().findViewById<InstallStepView>(R.id.stepServer1).showStatus(false)
        }

        // Same pattern for the second server step, which is pending only during
        // INSTALL_CHECK_REPORT.
        requireView().findViewById<InstallStepView>(R.id.stepServer2).showStatus(true)
        if(tracker.installPhase!! == InstallPhase.INSTALL_CHECK_REPORT){
            requireView().findViewById<InstallStepView>(R.id.stepServer2).setVisible(true)
            requireView().findViewById<InstallStepView>(R.id.stepServer2).showStatus(false)
        }
    }

    /**
     * Fills the details panel with raw readings and colours them by threshold; voltage, satellites
     * and hDop must be non-null or the non-null assertions throw.
     */
    private fun updateDetails(tracker: Tracker) {
        val red = ContextCompat.getColor(requireContext(), R.color.md_red_500)
        val green = ContextCompat.getColor(requireContext(), R.color.md_green_500)
        val orange = ContextCompat.getColor(requireContext(), R.color.md_orange_500)
        requireView().findViewById<TextView>(R.id.state).text = tracker.state.toString()
        requireView().findViewById<TextView>(R.id.voltage).text = "${tracker.voltage}V"
        // Green only in the range above 11.6 and up to 18: for example 12.4 and 18 are green,
        // while 11.6 and 18.5 are red.
        if(tracker.voltage!! <= 18 && tracker.voltage!! > 11.6){
            requireView().findViewById<TextView>(R.id.voltage).setTextColor(green)
        }else{
            requireView().findViewById<TextView>(R.id.voltage).setTextColor(red)
        }

        requireView().findViewById<TextView>(R.id.ignition).text = if(tracker.ignition == true) "ON" else "OFF"
        requireView().findViewById<TextView>(R.id.ignition).setTextColor(if(tracker.ignition == true) green else red)
        requireView().findViewById<TextView>(R.id.GSM).text = tracker.modemStatus.toString()
        requireView().findViewById<TextView>(R.id.GSM).setTextColor(if(tracker.modemStatus == ModemStatus.ONLINE) green else red)

        // Only value 1 shows as external; every other value, including null, shows as internal.
        requireView().findViewById<TextView>(R.id.gpsSource).text = when(tracker.gpsSource) {
            1 -> "external"
            else -> "internal"
        }

        requireView().findViewById<TextView>(R.id.gpsFix).text = if(tracker.gpsFix == true) "Got a fix" else "Waiting"
        requireView().findViewById<TextView>(R.id.gpsFix).setTextColor(if(tracker.gpsFix == true) green else red)

        requireView().findViewById<TextView>(R.id.sats).text = tracker.satellites.toString()
        // Text is capped, so 17 shows "15+". The colour uses the real count: 9 or more is green, 6
        // to 8 is orange and fewer is red, so 7 is orange.
        if(tracker.satellites!! >= 15){
            requireView().findViewById<TextView>(R.id.sats).text = "15+"
        }
        requireView().findViewById<TextView>(R.id.sats).setTextColor(
            if(tracker.satellites!! >= 9) green
            else if(tracker.satellites!! >= 6) orange
            else red)

        requireView().findViewById<TextView>(R.id.hdop).text = tracker.hDop.toString()
        // Text is capped at "7.0+". The colour is green up to 0.75, orange up to 2 and red above,
        // so 1.2 is orange and 7.5 shows "7.0+" in red.
        if(tracker.hDop!! >= 7f){
            requireView().findViewById<TextView>(R.id.hdop).text = "7.0+"
        }
        requireView().findViewById<TextView>(R.id.hdop).setTextColor(
            if(tracker.hDop!! <= 0.75) green
            else if(tracker.hDop!! <= 2f) orange
            else red
        )
    }

    /**
     * Replaces the checklist and spinner with the completed view and collapses any open hint.
     */
    fun showCompleted(){
        requireView().findViewById<LinearLayout>(R.id.completedContainer).setVisible(true)
        requireView().findViewById<LinearLayout>(R.id.stepsContainer).setVisible(false)
        requireView().findViewById<SpinKitView>(R.id.loading).setVisible(false)
        showHint(null)
    }

    /**
     * Leaves the battery and VTS steps alone because updateUI sets both right after calling this.
     */
    fun unCheckEverything() {
        requireView().findViewById<LinearLayout>(R.id.completedContainer).setVisible(false)
        requireView().findViewById<LinearLayout>(R.id.stepsContainer).setVisible(true)
        requireView().findViewById<SpinKitView>(R.id.loading).setVisible(true)
        requireView().findViewById<InstallStepView>(R.id.stepGSM).showStatus(false)
        requireView().findViewById<InstallStepView>(R.id.stepIgnition).showStatus(false)
        requireView().findViewById<InstallStepView>(R.id.stepSatellite).showStatus(false)
        requireView().findViewById<InstallStepView>(R.id.stepServer1).showStatus(false)
        requireView().findViewById<InstallStepView>(R.id.stepServer2).showStatus(false)
    }

    /**
     * A non-null text opens the hint to 80 units converted by toPx and scrolls to the top so the
     * hint is in view. Null collapses it only when it is visible, so repeated calls do not restart
     * the collapse animation.
     */
    fun showHint(text: String?){
        if(text != null){
            requireView().findViewById<TextView>(R.id.helpText).text = text
            requireView().findViewById<TextView>(R.id.helpText).expandTo(80.toPx(requireContext()))
            requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_UP)
        } else if(requireView().findViewById<TextView>(R.id.helpText).isVisible){
            requireView().findViewById<TextView>(R.id.helpText).collapse()
        }
    }



    fun showDetails(show: Boolean){
        requireView().findViewById<Button>(R.id.moreDetails).text = if(show) "Hide Details" else "More Details"
        if(show){
            requireView().findViewById<LinearLayout>(R.id.trackerDetailsContainer).expand()
            // Posted to the view's queue so the scroll runs after the current pass instead of
            // immediately.
            requireView().findViewById<ScrollView>(R.id.scrollView).post {
                requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.trackerDetailsContainer).collapse()
        }

    }

    /**
     * Measures the view to get its full height, sets the layout height to 0, makes it visible and
     * then animates up to the measured height.
     */
    fun View.expand(duration : Int = 250) {
        measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val targetHeight = measuredHeight

        layoutParams.height = 0
        setVisible(true)

        expandTo(targetHeight, duration)
    }

    /**
     * Animates layoutParams.height in a straight line from the current laid-out height to
     * targetSize. For example, from 200 to 0 it is 200 - (200 * 0.5) = 100 halfway. A positive
     * target makes the view visible first.
     */
    fun View.expandTo(targetSize : Int = 0, duration : Int = 250){
        val view = this

        val initialHeight = view.height
        if(!view.isVisible && targetSize > 0) view.setVisible(true)


        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // With a target of 0 the view is hidden on the final frame, so a collapsed view
                // takes no space.
                if(interpolatedTime == 1f && targetSize == 0) view.setVisible(false)
                view.layoutParams.height = initialHeight - (((initialHeight - targetSize) * interpolatedTime).toInt())
                view.requestLayout()
            }

            // Tells the animation framework that this animation changes the view's bounds.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        animation.duration = duration.toLong()
        (view.parent as View).invalidate()
        view.startAnimation(animation)
    }

    /**
     * A duration of 0 hides the view at once; any other value animates to height 0, and expandTo
     * hides the view at the end.
     */
    fun View.collapse(duration : Int = 250) {

        if(duration == 0){
            layoutParams.height = 0
            setVisible(false)
            requestLayout()
        }else {
            expandTo(0, duration)
        }
    }
}
