/*
 * Runs a real OkHttp call through LoggingInterceptor and checks what its failure listener
 * receives. A second interceptor answers in place of the network with a JSON envelope. The
 * listener is registered with 100000, and the answered envelope carries 300001, which the test
 * expects to be reported. The request body is expected back with the values of accessToken,
 * newPassword and token masked.
 */
package com.calrofen.retrofit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the interceptor hands the failure listener. */
class LoggingInterceptorTest {

    @Test
    fun aFailedRequestIsReportedWithItsPasswordAndTokenValuesMasked() {
        // Each reported failure appends two entries: code and message, then the request body.
        val logs = mutableListOf<String>()
        val interceptor = LoggingInterceptor()
        interceptor.setOnRequestFailedListener(100000, object : LoggingInterceptor.OnRequestFailedListener {
            override fun onRequestFailed(reqBody: String, resBody: String, httpCode: Int, code: Int, msg: String) {
                logs += "$code $msg"
                logs += reqBody
            }
        })
        // the server's failure envelope, answered in place of the network
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("""{"code":300001,"msg":"wrong password","data":null}""".toResponseBody()).build()
        }.build()
        // Three keys whose values must not appear in the report.
        val body = """{"accessToken":"abc","newPassword":"secret","token":"t1"}"""
        // The last interceptor answers, so localhost is never contacted. execute runs
        // synchronously, and close releases the response body.
        client.newCall(Request.Builder().url("http://localhost/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()

        assertEquals("300001 wrong password", logs[0])
        // The logged body is the failure message, so a mismatch shows what was reported.
        assertTrue(logs[1], logs[1].contains("""{"accessToken":"***","newPassword":"***","token":"***"}"""))
        // Checks that the raw values appear nowhere in the body, not only that the masked fragment
        // is present.
        assertFalse(logs[1].contains("abc") || logs[1].contains("secret"))
    }
}
