package app.blebind

import app.blecallback.AuthListener
import com.calrofen.blehealth.entity.CgmError
import com.calrofen.standin.StandInLicenceServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's licence check against a server that refuses it. */
@RunWith(RobolectricTestRunner::class)
class LicenceCheckTest {

    @Test
    fun refusedLicenceEndsInTheFailureCallback() {
        StandInLicenceServer.start()
        val rig = SdkRig()
        val outcome = mutableListOf<String>()
        rig.host.authenticate("app-id", "secret", object : AuthListener {
            override fun onSuccess() { outcome += "granted" }
            override fun onFailure(error: CgmError) { outcome += error.name }
        })
        rig.waitFor("the licence answer") { outcome.isNotEmpty() }
        assertEquals(listOf("queryUnauthorized"), outcome)
        assertEquals("/api/sdk/auth", StandInLicenceServer.requests.last())
    }
}
