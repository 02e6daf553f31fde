/*
 * The test points ApiHosts.server at the server StandInServer.start returns, so requests that
 * ApiHosts redirects go to it. authenticate's answer is awaited by idling the main looper through
 * waitFor. The single recorded outcome must be the failure name queryUnauthorized, with no success
 * call.
 */
package app.blebind

import app.blecallback.AuthListener
import com.calrofen.blehealth.entity.CgmError
import com.calrofen.retrofit.ApiHosts
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

/** The SDK's licence check against the stand-in server, which always refuses it. */
@RunWith(RobolectricTestRunner::class)
class LicenceCheckTest {

    @Test
    fun refusedLicenceEndsInTheFailureCallback() {
        val server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val rig = SdkRig()
        val outcome = mutableListOf<String>()
        rig.host.authenticate("app-id", "secret", object : AuthListener {
            override fun onSuccess() { outcome += "granted" }
            override fun onFailure(error: CgmError) { outcome += error.name }
        })
        rig.waitFor("the licence answer") { outcome.isNotEmpty() }
        assertEquals(listOf("queryUnauthorized"), outcome)
        server.stop()
    }
}
