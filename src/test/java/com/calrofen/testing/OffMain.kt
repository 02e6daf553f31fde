package com.calrofen.testing

import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * Runs a suspending call on a worker thread, as the app's coroutines do, while the test thread
 * serves the main looper that RetrofitManager switches to.
 */
fun <T> runOffMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    val worker = thread { result = runCatching { runBlocking { block() } } }
    while (worker.isAlive) {
        shadowOf(Looper.getMainLooper()).idle()
        worker.join(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return result!!.getOrThrow()
}
