/*
 * Crash-detection landing screen, acting as the contract's View. onViewCreated builds a
 * CrashDetectionPresenter around the injected crashDetection object and routes the three buttons
 * and the emergency listener into it. The presenter then drives the screen back through this
 * class: showState switches between three containers, currentState reads which one is visible, and
 * the other methods open dialogs and activities, start monitoring and toggle the ongoing
 * notification. Crash and medical-info results come back through onActivityResult. Because
 * presenter is lateinit, onResume and onActivityResult depend on onViewCreated having run first.
 */
package com.fenlevan.scorpionapp.ui.crashdetection.landing

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.crashdetection.crash.CrashActivity
import com.fenlevan.scorpionapp.ui.util.extensions.FadeableRelativeLayout
import com.fenlevan.scorpionapp.ui.util.extensions.isVisible
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.MenuToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton
import com.fenlevan.melratec.crashdetection.extensions.sendOngoingNotification
import com.dallarix.realsafetechnology.RSTMode

import kotlinx.android.synthetic.main.crash_detection.*

import org.jetbrains.anko.browse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.uiThread

class CrashDetectionFragment : BaseDrawerFragment(), CrashDetectionContract.View {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: CrashDetectionPresenter
    /**
     * The two request codes must differ, since onActivityResult tells the results apart only by
     * these values.
     */
    private val crashRequestCode = 1
    private val medicalInfoRequestCode = 2

    /**
     * Empty until initContainers fills it with the enable, begin and end containers, so the hide
     * loop in showState does nothing before that.
     */
    private var containers: ArrayList<FadeableRelativeLayout> = arrayListOf()
    /**
     * Read by toolbar() to decide whether the menu button is built; changed through
     * showMenuButton.
     */
    private var menuButton = true

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.crash_detection,
        container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if rstManager has not been set up, and the screen cannot open without it.
        val crashDetection = Injector.instance.rstManager!!.crashDetection
        presenter = CrashDetectionPresenter(this, crashDetection)
        // Emergencies reported by crashDetection are passed to the presenter, which decides how to
        // react.
        crashDetection.setOnEmergencyListener { presenter.emergencyFired() }

        enable.setOnClickListener { presenter.enableCrashDetection() }
        begin.setOnClickListener { presenter.beginCrashDetection() }
        end.setOnClickListener { presenter.endCrashDetection() }

        faqs.setOnClickListener { startActivity<InfoActivity>("type" to "crash_faq") }

        val pm = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off for as long as this
        // fragment lives; it is released only in onDestroy, so a view made again keeps the one
        // held.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag")
            // Called by name: kotlinc reading class files the old way (pom) sees no members of
            // inner classes such as WakeLock.
            wakeLock!!.javaClass.getMethod("acquire").invoke(wakeLock)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()

        if (Injector.instance.rstManager!!.crashDetection.rstConfiguration.mode == RSTMode.testing) {
            Toast.makeText(requireActivity(),
                "Crash Detection is set to test mode, crash alerts won't be sent to the emergency services",
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released by reflection, matching the acquire call; the null check skips this when no
        // lock was taken, and clearing the field keeps the release to a single call.
        wakeLock?.let { it.javaClass.getMethod("release").invoke(it) }
        wakeLock = null
    }

    override fun toolbar(): CustomToolbar {
        // With menuButton true, menu!! throws if no menu is attached; with false, the left button
        // slot is null.
        return if (menuButton) CustomToolbar(activity as AppCompatActivity,
            getString(R.string.crash_detection_title),
            MenuToolbarButton(requireActivity(), menu!!),
            NotificationsToolbarButton(requireActivity()))
        else CustomToolbar(activity as AppCompatActivity,
            getString(R.string.crash_detection_title),
            null,
            NotificationsToolbarButton(requireActivity()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result from CrashActivity other than RESULT_OK, including a cancel, sends the user
        // home; nothing happens if menu is null.
        if (requestCode == crashRequestCode && resultCode != Activity.RESULT_OK) menu?.openHome()

        // The presenter hears about medical info only when MedicalInfoActivity confirms with
        // RESULT_OK.
        if (requestCode == medicalInfoRequestCode && resultCode == Activity.RESULT_OK) presenter.medicalInfoAdded()
    }

    override fun initContainers() {
        // The casts are non-null, so a layout missing any of these ids throws here instead of
        // failing later in showState.
        containers = arrayListOf(
            requireView().findViewById(R.id.enableContainer) as FadeableRelativeLayout,
            requireView().findViewById(R.id.beginContainer) as FadeableRelativeLayout,
            requireView().findViewById(R.id.endContainer) as FadeableRelativeLayout)

        // All start hidden; nothing is shown until the presenter calls showState.
        containers.forEach { it.setVisible(false) }
    }

    override fun showState(state: CrashDetectionContract.States) {
        // Hiding every visible container first leaves exactly one shown after this method, which
        // currentState depends on.
        containers.forEach { if (it.isVisible()) it.setVisible(false) }

        when (state) {
            CrashDetectionContract.States.ENABLE ->
                (requireView().findViewById(R.id.enableContainer) as FadeableRelativeLayout?)?.setVisible(true)
            CrashDetectionContract.States.BEGIN -> {
                (requireView().findViewById(R.id.beginContainer) as FadeableRelativeLayout?)?.setVisible(true)
            }
            CrashDetectionContract.States.END -> {

                (requireView().findViewById(R.id.endContainer) as FadeableRelativeLayout?)?.setVisible(true)

                // Spin the red circle continuously while monitoring is active
                doAsync {
                    // The animation is posted back to the UI thread; fillAfter keeps the final
                    // rotation when it ends, and the linear interpolator keeps the spin at a
                    // steady speed.
                    uiThread {
                        val anim = AnimationUtils.loadAnimation(context, R.anim.rotate).apply {
                            fillAfter = true
                            interpolator = LinearInterpolator()
                        }
                        (requireView().findViewById(R.id.redCircle) as ImageView?)?.startAnimation(anim)
                    }
                }
            }
        }
    }

    override fun currentState(): CrashDetectionContract.States {
        // Checked in the order enable, begin, end, so the first visible container wins; if none is
        // visible, as right after initContainers, ENABLE is reported.
        return when {
            (requireView().findViewById(R.id.enableContainer) as FadeableRelativeLayout?)?.isVisible() == true -> CrashDetectionContract.States.ENABLE
            (requireView().findViewById(R.id.beginContainer) as FadeableRelativeLayout?)?.isVisible() == true -> CrashDetectionContract.States.BEGIN
            (requireView().findViewById(R.id.endContainer) as FadeableRelativeLayout?)?.isVisible() == true -> CrashDetectionContract.States.END
            else -> CrashDetectionContract.States.ENABLE
        }
    }

    override fun showMenuButton(option: Boolean) {
        menuButton = option
        // The flag is stored even when detached; only the toolbar reload is skipped, so toolbar()
        // picks up the value the next time it runs.
        if (activity != null) (requireActivity() as BaseActivity).reloadToolbar()
    }

    override fun openVerify() {
        // Close just dismisses; Verify opens the subscription page in a browser, but only if the
        // fragment is still attached.
        AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.crash_detection_verify_text))
            .setNegativeButton(getString(R.string.crash_detection_verify_close)) { _, _ -> }
            .setPositiveButton(getString(R.string.crash_detection_verify_verify)) { _, _ ->
                if (activity != null) requireActivity().browse("https://portal.example/customer/subscription/realsafe")
            }.create().show()
    }

    override fun openMedicalInfo() {
        // The outcome returns through onActivityResult under medicalInfoRequestCode.
        startActivityForResult<MedicalInfoActivity>(medicalInfoRequestCode)
    }

    override fun startMonitoring(onResult: (success: Boolean) -> Unit) {
        // When detached this does nothing, and onResult is then never called, so the presenter
        // gets no success or failure.
        if (activity != null) Injector.instance.rstManager!!.crashDetection.startMonitoring(
            requireActivity() as AppCompatActivity,
            onResult)
    }

    override fun openCrash() {
        // The outcome returns through onActivityResult, where anything but RESULT_OK goes home.
        startActivityForResult<CrashActivity>(crashRequestCode)
    }

    override fun isOnBackground(): Boolean {
        return App.instance.isOnBackground()
    }

    override fun showSubscriptionExpiredError() {
        // Skipped when detached, so the error is lost rather than shown over another screen.
        if (activity != null)
            DropdownToast.showLong(DropdownToast.ERROR,
                R.string.crash_detection_subscription_expired_error)
    }

    override fun showNotification(option: Boolean) {
        // True posts the ongoing crash-detection notification; false cancels every notification
        // this app has posted, not only that one.
        if (option) {
            if (activity != null) {
                activity!!.sendOngoingNotification(
                    "NORTHTRAIL",
                    requireActivity().getString(R.string.crash_ongoing_notification),
                    R.drawable.icn_crash_notification,
                    true,
                    "adventure_dallarix_notifications",
                    requireActivity().getString(R.string.crash_detection_title)
                )
            }
        } else
            (activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.cancelAll()
    }

    override fun checkNotificationsEnabled(): Boolean {
        // A warning is shown when notifications are off, and the result is returned so the caller
        // can decide whether to go on.
        val enabled = NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()

        if (!enabled) DropdownToast.showLong(DropdownToast.WARNING,
            R.string.crash_detection_notifications_disabled_warning)

        return enabled
    }
}
