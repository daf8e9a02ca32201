// Stand-in for Anko (org.jetbrains.anko), which no registry here serves.
// Written from the app's own calls only: just the members it uses, with the signatures its call sites need.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

private val threadCount = AtomicInteger()

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync-${threadCount.incrementAndGet()}").apply { isDaemon = true }
}

/** The scope a [doAsync] block runs in; [uiThread] hands [receiver] back on the main thread. */
class AsyncContext<T>(val receiver: T)

/**
 * Runs [task] on a background thread. An exception thrown by the task is logged and kept in the
 * returned Future.
 */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AsyncContext(this)
    return backgroundExecutor.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
            throw t
        }
    })
}

/** Posts [block] to the main thread's looper. */
fun <T> AsyncContext<T>.uiThread(block: (T) -> Unit) {
    // Always runs block; Anko skips it when the receiver is gone or a finishing activity.
    val receiver = receiver
    Handler(Looper.getMainLooper()).post { block(receiver) }
}

/** Runs [block] on the main thread: at once when already there, otherwise posted to the main looper. */
fun Context.runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
