/*
 * Checks LoginActivity's forgot-password and region links, and a cancelled Google sign-in, under
 * Robolectric. Each test builds the screen and reads started intents from its shadow. A
 * StandInServer runs for every test because the screen sends requests when it starts.
 */
package com.calrofen.app.ui

import com.calrofen.retrofit.ApiHosts
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Before
import standin.server.StandInServer
import android.app.Activity
import android.os.Looper
import android.view.View
import com.calrofen.app.R
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.SelectCountryActivity
import com.calrofen.app.ui.activity.SendCodePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The login screen's links, and Google sign-in, which the stand-in never completes by itself. */
@RunWith(RobolectricTestRunner::class)
class LoginLinksTest {

    private lateinit var server: StandInServer

    /** The screen's own requests (the country list) go to a running stand-in, not to one left stopped. */
    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun linksOpenForgotPasswordAndRegion() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        // Each nextStartedActivity call takes one intent off the queue, so the second check sees
        // only the region screen.
        assertEquals(SendCodePasswordActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        login.findViewById<View>(R.id.tvCountry).performClick()
        assertEquals(SelectCountryActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelledGoogleSignInSaysSoAndStays() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.imgGoogle).performClick()
        // The privacy dialog has to be agreed to before the Google sign-in intent is started for a
        // result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        // The same intent is also queued as a plain started activity. Reading it here empties the
        // queue for the null check below.
        assertEquals(signIn.intent, shadowOf(login).nextStartedActivity)
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        // Runs the main-looper work posted by the result before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // A cancel starts no new screen and shows the Google login failure message.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(login.getString(com.calrofen.common.R.string.hint_message_google_login_fail),
            (ShadowToast.getLatestToast().view as android.widget.TextView).text.toString())
    }
}
