package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.calrofen.app.ui.activity.CreateUserSendCodeActivity
import com.calrofen.app.ui.activity.CreateUserSetBaseActivity
import com.calrofen.app.ui.activity.HomeActivity
import com.calrofen.app.ui.activity.SetBloodSugarUnitActivity
import com.calrofen.app.ui.activity.SetPasswordActivity
import com.calrofen.app.ui.activity.VerifyCodeActivity
import com.calrofen.common.R
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.ui.view.InputEditVerificationCodeView
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.time.Duration

/** Register: e-mail, code and password make the account; the profile and unit then open Home. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    private lateinit var server: StandInServer
    private val email = "dee@example.org"

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    private fun next(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (step in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            app.nextStartedActivity?.let { return it }
        }
        return null
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    @Test
    fun emailCodeAndPasswordCreateTheAccountThenUnitOpensHome() {
        val send = open(CreateUserSendCodeActivity::class.java)
        send.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(email)
        send.findViewById<TextView>(R.id.tvConfirm).performClick()
        val verify = open(VerifyCodeActivity::class.java, next()!!)
        verify.findViewById<InputEditVerificationCodeView>(R.id.lineCode).setValue(server.lastEmailCode(email))
        verify.findViewById<TextView>(R.id.tvConfirm).performClick()
        val set = open(SetPasswordActivity::class.java, next()!!)
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword1).setValue("secret123")
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword2).setValue("secret123")
        set.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals(CreateUserSetBaseActivity::class.java.name, next()!!.component!!.className)
        assertEquals(email, CommonCacheManager.getUserInfoValue().email)
        assertTrue(send.isFinishing && verify.isFinishing && set.isFinishing)

        val profile = Intent().putExtra("nickname", "Dee").putExtra("sex", "2").putExtra("birthday", "631152000")
            .putExtra("height", "170").putExtra("weight", "60").putExtra("suffer_type", "1")
        val unit = open(SetBloodSugarUnitActivity::class.java, profile)
        unit.findViewById<android.view.View>(R.id.tvConfirm).performClick()
        assertEquals(HomeActivity::class.java.name, next()!!.component!!.className)
        assertEquals("Dee", CommonCacheManager.getUserInfoValue().nickname)
        assertTrue(CommonCacheManager.getUserInfoValue().checkUserInfoRefine())
    }
}
