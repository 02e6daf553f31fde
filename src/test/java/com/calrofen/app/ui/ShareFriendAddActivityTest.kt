package com.calrofen.app.ui

import android.os.Looper
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.ShareFriendAddActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

/** Inviting a follower from the share screen, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShareFriendAddActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "ann@example.org"
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.sendEmailCode(params("email" to email, "from" to "1")) } }
        val user = runOffMain {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.createEmailAccount(params("email" to email, "password" to "secret123",
                    "re_password" to "secret123", "verify_code" to server.lastEmailCode(email)))
            }
        }
        CommonCacheManager.setUserInfo(user!!)
    }

    @After
    fun tearDown() = server.stop()

    private fun params(vararg p: Pair<String, String>) = ApiManagerCommon.getCommonParams().apply { putAll(p) }

    private fun invite(first: String, email: String): ShareFriendAddActivity {
        val screen = Robolectric.buildActivity(ShareFriendAddActivity::class.java).setup().get()
        screen.findViewById<InputEditSingleLineView>(R.id.edtName).setValue(first)
        screen.findViewById<InputEditSingleLineView>(R.id.edtNameLast).setValue("Lee")
        screen.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(email)
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()
        for (step in 0 until 30) {
            if (screen.isFinishing) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return screen
    }

    @Test
    fun inviteIsSentAndTheScreenCloses() = assertTrue(invite("Bo", "bo@example.org").isFinishing)

    @Test
    fun missingNameOrBadEmailSendsNothing() {
        assertFalse(invite("", "bo@example.org").isFinishing)
        assertFalse(invite("Bo", "not-an-email").isFinishing)
    }
}
