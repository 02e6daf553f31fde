package com.calrofen.app.ui

import android.content.Intent
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.WelcomeActivity
import com.calrofen.retrofit.ApiHosts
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

/**
 * The start: WelcomeActivity, launched from the launcher with nothing cached, opens LoginActivity
 * after its one-second pause. Also the app's start command (README), which prints where it got to.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun launcherWithoutTokenOpensLogin() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        // The country lookup runs off the main thread; then the pause of one second.
        val next = nextStartedActivity()
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        println("Started ${welcome.javaClass.simpleName}; reached ${login.javaClass.simpleName}")
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals(true, welcome.isFinishing)
    }
}
