package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.SendCodePasswordActivity
import com.calrofen.app.ui.activity.SetPasswordActivity
import com.calrofen.app.ui.activity.VerifyCodeActivity
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.ui.view.InputEditVerificationCodeView
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.nextStartedActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** Forgot password: e-mail, code, new password, back to login; and the checks on the way. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    private lateinit var server: StandInServer
    private val email = "bob@example.org"

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        registerOnStandIn(server, email)
    }

    @After
    fun tearDown() = server.stop()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Sends the code from the first screen and returns the VerifyCodeActivity intent. */
    private fun sendCode(value: String): Intent? {
        val send = open(SendCodePasswordActivity::class.java)
        send.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(value)
        send.findViewById<TextView>(R.id.tvConfirm).performClick()
        return nextStartedActivity()
    }

    /** Enters a code on VerifyCodeActivity and returns the SetPasswordActivity intent. */
    private fun verify(intent: Intent, code: String): Intent? {
        val verify = open(VerifyCodeActivity::class.java, intent)
        verify.findViewById<InputEditVerificationCodeView>(R.id.lineCode).setValue(code)
        verify.findViewById<TextView>(R.id.tvConfirm).performClick()
        return nextStartedActivity()
    }

    private fun setPassword(intent: Intent, p1: String, p2: String): Intent? {
        val set = open(SetPasswordActivity::class.java, intent)
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword1).setValue(p1)
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword2).setValue(p2)
        set.findViewById<TextView>(R.id.tvConfirm).performClick()
        return nextStartedActivity()
    }

    @Test
    fun resetPasswordThenLoginScreen() {
        val toVerify = sendCode(email)!!
        assertEquals(VerifyCodeActivity::class.java.name, toVerify.component!!.className)
        val toSet = verify(toVerify, server.lastEmailCode(email))!!
        assertEquals(2, toSet.getIntExtra("type", 0))
        val toLogin = setPassword(toSet, "newpass123", "newpass123")
        assertEquals(LoginActivity::class.java.name, toLogin!!.component!!.className)
        val login = runOffMain {
            RetrofitManager.requestKotlin { ApiServiceHolder.service.loginEmail(params("email" to email, "password" to "newpass123")) }
        }
        assertNotNull(login)
    }

    @Test
    fun emptyEmailSendsNoCode() {
        assertNull(sendCode(""))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun wrongCodeStaysOnVerify() {
        val toVerify = sendCode(email)!!
        val wrong = if (server.lastEmailCode(email) == "0000") "1111" else "0000"
        assertNull(verify(toVerify, wrong))
    }

    @Test
    fun differentPasswordsAreRefused() {
        val toSet = Intent().putExtra("email", email).putExtra("type", 2).putExtra("verify_code", "0000")
        assertNull(setPassword(toSet, "newpass123", "newpass124"))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_message_password_not_match),
            (ShadowToast.getLatestToast().view as TextView).text.toString())
    }
}
