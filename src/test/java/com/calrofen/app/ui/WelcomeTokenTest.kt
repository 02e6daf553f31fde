package com.calrofen.app.ui

import android.content.Intent
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.HomeActivity
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.WelcomeActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.nextStartedActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

/** WelcomeActivity with a cached token: the server's user info decides Home or Login. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTokenTest {

    /**
     * A new server is started in setUp for every test, so each test registers its own account.
     */
    private lateinit var server: StandInServer
    private val email = "cy@example.org"

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, and baseUrl reflects whichever port was chosen.
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setAppCountryCode("US")
        // registerOnStandIn returns null when the account is not created; the !! then fails setUp
        // instead of caching nothing.
        val user = registerOnStandIn(server, email)
        CommonCacheManager.setUserInfo(user!!)
    }

    @After
    fun tearDown() {
        // An empty UserEntity replaces the cached user, so no token carries into the next test.
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    /**
     * setup() runs the activity through create, start and resume; nextStartedActivity then steps
     * the looper clock for up to 5 s and gives null if nothing was started.
     */
    private fun welcome(): Intent? {
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        return nextStartedActivity()
    }

    @Test
    fun completeProfileOpensHome() {
        // runOffMain runs the request on a worker thread while serving the main looper; params
        // adds the nickname to the signed common parameters.
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.updateInfo(params("nickname" to "Cy")) } }
        assertEquals(HomeActivity::class.java.name, welcome()!!.component!!.className)
    }

    @Test
    fun incompleteProfileClearsUserAndOpensLogin() {
        assertEquals(LoginActivity::class.java.name, welcome()!!.component!!.className)
        // An empty token shows the screen dropped the user cached in setUp rather than keeping it.
        assertEquals("", CommonCacheManager.getAppToken())
    }
}
