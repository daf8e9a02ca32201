// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the real client
// libraries need the Play services app on a device, which Robolectric lacks. Written from the
// app's calls only: a task that is already finished when handed out; listeners run on the main
// looper (posted), as they would for a finished task.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<TResult> private constructor(
    private val value: TResult?,
    /** The failure, or null when the task succeeded. */
    val exception: Exception?
) {
    val isSuccessful: Boolean get() = exception == null

    /** The result; throws when the task failed. */
    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() {
            // A failed task throws IllegalStateException here. Play services throws
            // RuntimeExecutionException.
            exception?.let { throw IllegalStateException("task failed", it) }
            return value as TResult
        }

    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (isSuccessful) post { listener.onSuccess(result) }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { e -> post { listener.onFailure(e) } }
        return this
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    internal companion object {
        fun <T> succeeded(value: T): Task<T> = Task(value, null)
        fun <T> failed(e: Exception): Task<T> = Task(null, e)
    }
}
