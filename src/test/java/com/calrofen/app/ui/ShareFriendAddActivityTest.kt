package com.calrofen.app.ui

import android.content.Intent
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.ShareFriendAddActivity
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.testing.settle
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/** Inviting a follower from the share screen, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShareFriendAddActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "ann@example.org"
        val user = registerOnStandIn(server, email)
        CommonCacheManager.setUserInfo(user!!)
    }

    @After
    fun tearDown() = server.stop()

    private fun invite(first: String, email: String, scanned: Intent? = null): ShareFriendAddActivity {
        val screen = Robolectric.buildActivity(ShareFriendAddActivity::class.java, scanned).setup().get()
        screen.findViewById<InputEditSingleLineView>(R.id.edtName).setValue(first)
        screen.findViewById<InputEditSingleLineView>(R.id.edtNameLast).setValue("Lee")
        if (scanned == null) screen.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(email)
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()
        settle(30) { screen.isFinishing }
        return screen
    }

    @Test
    fun inviteIsSentAndTheScreenCloses() = assertTrue(invite("Bo", "bo@example.org").isFinishing)

    @Test
    fun scannedEmailIsFilledInLockedAndInvited() {
        val scanned = Intent(RuntimeEnvironment.getApplication(), ShareFriendAddActivity::class.java)
            .putExtra("email", "cy@example.org")
        val screen = invite("Cy", "", scanned)
        assertFalse(screen.findViewById<InputEditSingleLineView>(R.id.edtEmail).getEditView().isEnabled)
        assertTrue(screen.isFinishing)
        val sent = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.getFriendFollowList(params()) } }!!
        assertEquals("cy@example.org", sent.single().email)
    }

    @Test
    fun missingNameOrBadEmailSendsNothing() {
        assertFalse(invite("", "bo@example.org").isFinishing)
        assertFalse(invite("Bo", "not-an-email").isFinishing)
    }
}
