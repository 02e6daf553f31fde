/*
 * Signs in by e-mail through LoginActivity against a StandInServer started per test. The account
 * is registered in setUp, so only the password decides the outcome. The login helper fills both
 * fields, confirms and agrees in the privacy dialog that confirm opens, then returns the next
 * started screen or null. Tests then check the cached user and token, or the toast count.
 */
package com.calrofen.app.ui

import android.content.Intent
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.app.ui.activity.CreateUserSetBaseActivity
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.nextStartedActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** E-mail login against the stand-in server, through the screen's fields and privacy dialog. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private lateinit var server: StandInServer
    private val email = "ann@example.org"

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        // The account exists before any login, so the right password succeeds.
        registerOnStandIn(server, email)
    }

    @After
    fun tearDown() = server.stop()

    /** Types the fields, confirms, agrees in the privacy dialog and waits for the next screen. */
    private fun login(password: String): Intent? {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(email)
        login.findViewById<InputEditSingleLineView>(R.id.edtPassword).setValue(password)
        login.findViewById<TextView>(R.id.tvConfirm).performClick()
        // The privacy dialog opened by confirm must be agreed to before the next screen can start.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        return nextStartedActivity()
    }

    @Test
    fun newAccountLogsInAndGoesOnToTheProfile() {
        val next = login("secret123")
        // After login the next screen is profile setup, and both the user and a non-empty token
        // are cached.
        assertEquals(CreateUserSetBaseActivity::class.java.name, next!!.component!!.className)
        assertEquals(email, CommonCacheManager.getUserInfoValue().email)
        assertTrue(CommonCacheManager.getAppToken().isNotEmpty())
    }

    @Test
    fun wrongPasswordStaysOnLoginAndSaysSo() {
        // A wrong password starts no screen and shows exactly one toast.
        assertNull(login("wrong-pass1"))
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
