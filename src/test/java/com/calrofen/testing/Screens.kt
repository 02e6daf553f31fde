package com.calrofen.testing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.bigkoo.pickerview.view.BasePickerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the main looper's clock on in 100-ms steps, giving the app's off-main requests real time
 * between them, until [done] or the steps run out.
 */
fun settle(steps: Int = 40, done: () -> Boolean = { false }) {
    for (step in 0 until steps) {
        if (done()) break
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** Sets the latest picker dialog's visible wheels and submits it. */
fun submitPicker(setWheels: (List<NumberPicker>) -> Unit) {
    val root = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
    val wheels = ArrayList<NumberPicker>()
    fun walk(v: View) {
        if (v is NumberPicker && v.visibility == View.VISIBLE) wheels += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    setWheels(wheels)
    root.findViewWithTag<View>(BasePickerView.TAG_SUBMIT).performClick()
}

/** Sets the latest picker dialog's visible wheels to [values], in order, and submits it. */
fun pickWheels(vararg values: Int) = submitPicker { wheels -> values.forEachIndexed { i, value -> wheels[i].value = value } }

/**
 * Runs the main looper's clock on by [clockStep] ms every 10 ms, giving off-main work real time, until [done] or
 * [millis] of real time pass. A small step keeps the SDK's 10-s reply timeouts from outrunning a slow worker thread.
 */
fun runUntil(millis: Long = 10_000, clockStep: Long = 100, done: () -> Boolean) {
    val until = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStep))
        Thread.sleep(10)
    }
}

/** Runs the main looper's clock on in 100-ms steps, as [settle] does, until [get] gives a value (5 s of clock at most). */
fun <T> waitFor(get: () -> T?): T? {
    for (step in 0 until 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
        get()?.let { return it }
    }
    return null
}

/** Waits for the next activity the app starts, and gives its intent. */
fun nextStartedActivity(): Intent? = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
