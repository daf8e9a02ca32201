package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenlevan.scorpionapp.data.common.APITaskQueue
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.UnitsUtils
import com.fenlevan.scorpionapp.ui.account.privacy.PrivacyPolicyActivity
import com.fenlevan.scorpionapp.ui.launch.LaunchActivity
import com.fenlevan.scorpionapp.ui.login.createpin.CreatePINActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.login.login.LoginActivity
import com.fenlevan.scorpionapp.ui.storage.CredentialsManager
import com.fenlevan.scorpionapp.ui.storage.SettingsManager
import com.fenlevan.scorpionapp.ui.storage.StorageProvider
import com.fenlevan.scorpionapp.ui.util.views.ValidatedEditText
import com.fenlevan.stubs.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the sign-in tests: the stand-in, waiting for the app's calls, the login screen as a user works it. */
object Signin {

    /**
     * Reads the truststore from JVM system properties, which must be set for the test run. The
     * fixed port 443 allows one server at a time.
     */
    fun startStandIn(): StubServer = StubServer.start(System.getProperty("javax.net.ssl.trustStore"),
        System.getProperty("javax.net.ssl.trustStorePassword"), 443)

    /**
     * A fresh install: the app's settings and credentials live in process-wide objects that keep the
     * store they opened first, which outlives one Robolectric test, so that store is emptied, and
     * the units cached from the last account are forgotten.
     */
    fun freshInstall() {
        val injector = Injector.instance
        // Each holder keeps its store in a private "storage" field, and the store keeps its
        // SharedPreferences in "preferences"; renaming either breaks this with
        // NoSuchFieldException. commit, not apply, so the store is empty before the next read.
        listOf<Any>(injector.settings, injector.credentials).forEach { holder ->
            val storage = field(holder, if (holder is SettingsManager) SettingsManager::class.java else CredentialsManager::class.java, "storage")
            (field(storage, StorageProvider::class.java, "preferences") as SharedPreferences).edit().clear().commit()
        }
        // A static field, hence the null receiver.
        UnitsUtils::class.java.getDeclaredField("cachedUnits").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Throws when the field holds null.
     */
    private fun field(of: Any, type: Class<*>, name: String): Any =
        type.getDeclaredField(name).apply { isAccessible = true }.get(of)!!

    /**
     * Runs the main looper (its clock too, 10 ms a turn) while the app's background calls finish,
     * until [done] or [ms] pass, then lets what [done] saw settle.
     */
    fun waitFor(what: String, ms: Long = 20_000, done: () -> Boolean) {
        // The deadline is checked only while done() is false, so a condition already met returns
        // at once, after the final idle.
        val deadline = System.currentTimeMillis() + ms
        while (!done()) {
            // A timeout throws IllegalStateException naming [what].
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // Runs what is due at the current clock, such as callbacks posted by the step that met
        // [done].
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity [from] started last, once it has asked for one (each call takes one, latest first). */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so a second call sees the start made
        // before it.
        waitFor("a screen started by ${from.javaClass.simpleName}") { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** Starts the activity [from] asked for, as Android would, checking it is a [type]. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = nextStarted(from)
        // Fails if the very next start is another type. Driver.follow passes over such starts
        // instead.
        check(next.component?.className == type.name) { "expected ${type.name}, started ${next.component}" }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<ValidatedEditText>(id).setText(text)

    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idles after the click so work the handler posted runs before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The login screen the launcher opens on a fresh install. */
    fun openLogin(): LoginActivity {
        // Cleared first so the launch screen routes to login.
        freshInstall()
        val splash = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        return follow(splash, LoginActivity::class.java)
    }

    /** E-mail step: types [email], taps Next and waits for the site list or the password step. */
    fun enterEmail(login: LoginActivity, email: String) {
        type(login, R.id.email, email)
        tap(login, R.id.checkAccounts)
        // Either fragment may show, depending on the account.
        waitFor("the sites of $email") { shown(login, R.id.singleSignOnFragment) || shown(login, R.id.passwordFragment) }
    }

    /**
     * Signs in on the login screen as a user does: e-mail, the site card at [site] when there are
     * several, password; returns the screen, which has then asked for the launch screen.
     */
    fun signIn(email: String = "alice@acme.example", password: String = "alice-pass", site: Int = 0): LoginActivity {
        val login = openLogin()
        enterEmail(login, email)
        // [site] 0, 1 or 2 picks the first, second or third card; a larger index throws
        // IndexOutOfBoundsException.
        if (shown(login, R.id.singleSignOnFragment)) tap(login, listOf(R.id.site1Card, R.id.site2Card, R.id.site3Card)[site])
        type(login, R.id.password, password)
        tap(login, R.id.login)
        // Waits for both a stored token and the overlay gone.
        waitFor("sign-in of $email") { Injector.instance.settings.getToken() != null && !spinning(login) }
        return login
    }

    /** Signs in, then lets the launch screen the login screen opens route on; returns that launch screen. */
    fun signInAndLaunch(email: String, password: String): LaunchActivity =
        follow(signIn(email, password), LaunchActivity::class.java)

    /** The privacy prompt the launch screen opens, agreed to; returns what the launch screen opens next. */
    fun agreePrivacy(launch: LaunchActivity): Intent {
        val prompt = nextStarted(launch)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, prompt).setup().get()
        tap(policy, R.id.agree)
        // The result code is the one the agree tap set, and no data intent is passed.
        shadowOf(launch).receiveResult(prompt, shadowOf(policy).resultCode, null)
        // This second start is what the launch screen opens after the result arrives.
        return nextStarted(launch)
    }

    /** A first sign-in up to the PIN it asks for: sign-in, the launch screen, privacy agreed. */
    fun createPinScreen(email: String, password: String): CreatePINActivity {
        val next = agreePrivacy(signInAndLaunch(email, password))
        check(next.component?.className == CreatePINActivity::class.java.name) { "expected the PIN to create, started ${next.component}" }
        return Robolectric.buildActivity(CreatePINActivity::class.java, next).setup().get()
    }

    fun createPin(screen: CreatePINActivity, pin: String, confirm: String = pin) {
        type(screen, R.id.pin, pin)
        type(screen, R.id.confirmPin, confirm)
        tap(screen, R.id.okButton)
    }

    /** A whole first visit: sign-in, privacy agreed, [pin] created; the app has then asked for its menu. */
    fun firstVisit(email: String, password: String, pin: String = "1234") {
        val screen = createPinScreen(email, password)
        createPin(screen, pin)
        // Has no message, so a different screen fails as "Check failed."
        check(nextStarted(screen).component?.className == MenuActivity::class.java.name)
    }

    /** A later start of the app from the launcher, which routes by what is stored. */
    fun relaunch(): LaunchActivity {
        val app = RuntimeEnvironment.getApplication()
        // Uses the intent the launcher would send, resolved from the manifest.
        return Robolectric.buildActivity(LaunchActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    /** A return visit with a PIN: the launch screen opens the menu, then the PIN screen over it. */
    fun unlockScreen(): PINActivity {
        val launch = relaunch()
        // Starts are read latest first, so the PIN screen comes out before the menu started under
        // it.
        val pin = nextStarted(launch)
        check(pin.component?.className == PINActivity::class.java.name) { "expected the PIN screen, started ${pin.component}" }
        check(nextStarted(launch).component?.className == MenuActivity::class.java.name)
        return Robolectric.buildActivity(PINActivity::class.java, pin).setup().get()
    }

    fun shown(activity: androidx.fragment.app.FragmentActivity, fragmentId: Int) =
        activity.supportFragmentManager.findFragmentById(fragmentId)!!.let { it.isVisible && it.view != null }

    /** Whether the login screen's loading overlay (its spinner) is showing. */
    fun spinning(activity: Activity) =
        (activity.window.decorView as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }
                .any { it is com.fenlevan.scorpionapp.ui.util.views.LoadingView && it.visibility == View.VISIBLE }
        }

    /** The visible texts on the screen, the dropdown messages included. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The visible texts under [view], in order. */
    fun texts(view: View): List<String> = when {
        // GONE and INVISIBLE subtrees give nothing, and blank texts are dropped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** A test class against the stand-in: its servers up for the class, each test from a fresh install and leaving none behind. */
abstract class SigninStandInTest {
    companion object {
        lateinit var server: StubServer

        /**
         * Starts one server per class, before its first test; it is stopped after the last.
         */
        @BeforeClass @JvmStatic
        fun startStandIn() { server = Signin.startStandIn() }

        @AfterClass @JvmStatic
        fun stopStandIn() = server.stop()
    }

    /**
     * Read anew from the injector on each access.
     */
    val settings get() = Injector.instance.settings

    @Before
    fun freshInstall() = Signin.freshInstall()

    /** Lets the app's calls still in flight answer within this test, so no late reply runs in the next one's set-up. */
    @After
    fun wipe() {
        // Reads the private "requests" list by name and polls it until empty, for up to the
        // default 20 s.
        val requests = APITaskQueue::class.java.getDeclaredField("requests").apply { isAccessible = true }
        Signin.waitFor("the app's calls in flight") { (requests.get(APITaskQueue.instance) as List<*>).isEmpty() }
        // Clears the store again so a reply that wrote to it leaves nothing for the next test.
        Signin.freshInstall()
    }
}
