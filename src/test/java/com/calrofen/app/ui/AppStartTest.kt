package com.calrofen.app.ui

import android.content.Intent
import android.os.Looper
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.WelcomeActivity
import com.calrofen.retrofit.ApiHosts
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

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
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // The country lookup runs off the main thread; then the pause of one second.
        for (step in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            next = app.nextStartedActivity ?: continue
            break
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        println("Started ${welcome.javaClass.simpleName}; reached ${login.javaClass.simpleName}")
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals(true, welcome.isFinishing)
    }
}
