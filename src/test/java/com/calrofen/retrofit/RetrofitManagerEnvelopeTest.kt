/*
 * Checks how RetrofitManager.requestKotlin turns a BaseModel's code into data, a token-expired
 * call or a failure report. Each request sets both listeners again to append to events. It then
 * runs the call through runOffMain so that the manager's switch to the main looper is served. Each
 * test compares events with what its code should trigger.
 */
package com.calrofen.retrofit

import com.calrofen.testing.runOffMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How requestKotlin reads the server's envelope {code, msg, data}. */
@RunWith(RobolectricTestRunner::class)
class RetrofitManagerEnvelopeTest {

    /**
     * A new list for each test, because JUnit builds a new instance per test.
     */
    private val events = mutableListOf<String>()

    /** Runs the request off the main thread, as callers do, while the main looper serves it. */
    private fun <T> request(isToastFail: Boolean = true, call: suspend () -> BaseModel<T>): T? {
        // The listeners are set on RetrofitManager, not per call, so they are set again each time
        // to write to this instance's list.
        RetrofitManager.setOnTokenExpired { events += "expired" }
        RetrofitManager.setOnNotifyFail { isBusiness, msg -> events += "fail:$isBusiness:$msg" }
        return runOffMain { RetrofitManager.requestKotlin(isToastFail, call) }
    }

    @Test
    fun successCodeGivesTheData() {
        // Code 100000 returns the data and triggers neither listener.
        assertEquals("readings", request { BaseModel(100000, "ok", "readings") })
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun tokenInvalidCallsTheExpiredListener() {
        // Code 200002 gives null and only the expired call, with no failure report.
        assertNull(request { BaseModel(200002, "token invalid", "x") })
        assertEquals(listOf("expired"), events)
    }

    @Test
    fun otherCodesReportTheServerMessage() {
        assertNull(request { BaseModel(300001, "wrong password", "x") })
        // With isToastFail false the result is still null, but no failure event is recorded.
        assertNull(request(isToastFail = false) { BaseModel(300001, "quiet", "x") })
        assertEquals(listOf("fail:true:wrong password"), events)
    }

    @Test
    fun transportErrorsGiveNull() {
        // The type argument is explicit because the lambda only throws. The expected report has
        // the business flag false and the message prefixed with "Request error: ".
        assertNull(request<String> { throw java.io.IOException("offline") })
        assertEquals(listOf("fail:false:Request error: offline"), events)
    }
}
