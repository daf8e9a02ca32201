package com.fenlevan.scorpionapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fenlevan.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android starts it, under Robolectric: the stand-in servers up, the application
 * created, the launcher activity started from the manifest, each activity the app starts followed
 * until the app settles. Prints the screen it reached with its texts and saves target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The JSSE trust store properties are passed on, and the server listens on 443, the HTTPS
        // port.
        val server = StubServer.start(System.getProperty("javax.net.ssl.trustStore"),
            System.getProperty("javax.net.ssl.trustStorePassword"), 443)
        try {
            val app = RuntimeEnvironment.getApplication()
            var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            while (true) {
                settle()
                // The activity's started activities are followed first, then the application's;
                // with neither, the app has settled.
                val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
                activity = launch(next)
            }
            report(activity)
        } finally {
            server.stop()
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper, and the app's background calls, until nothing is left for 3 s. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 30_000
        var quiet = 0
        // 30 quiet rounds of 100 ms make 3 s; gives up after 30 s.
        while (quiet < 30 && System.currentTimeMillis() < deadline) {
            // Busy when work is queued now or scheduled for later.
            val busy = !looper.isIdle || looper.nextScheduledTaskTime.toMillis() > 0
            looper.idleFor(Duration.ofMillis(100))
            // A real sleep, so background threads can finish.
            Thread.sleep(100)
            quiet = if (busy) 0 else quiet + 1
        }
    }

    private fun report(activity: Activity) {
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        Signin.texts(root).forEach { println("  $it") }
        // At least 1 × 1, since createBitmap throws on a zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory.
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
