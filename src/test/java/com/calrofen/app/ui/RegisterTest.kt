/*
 * Walks account creation under Robolectric against a StandInServer started for each test. The path
 * runs from send code to verify and set password, then through the base and info profile screens
 * and the blood-sugar unit screen, and ends at Home. Each screen is built by hand from the intent
 * the previous one started, so extras pass along as in the app, and the verification code is read
 * back from the server with lastEmailCode. The validation test checks that confirm shows the first
 * missing field's toast and starts nothing. The resend test moves the main looper's clock across
 * the sixty-second lock. tearDown clears the cached user and stops the server.
 */
package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.calrofen.app.ui.activity.CreateUserSendCodeActivity
import com.calrofen.app.ui.activity.CreateUserSetBaseActivity
import com.calrofen.app.ui.activity.CreateUserSetInfoActivity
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
import com.calrofen.testing.pickWheels
import com.calrofen.testing.nextStartedActivity
import com.calrofen.testing.waitFor
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.time.Duration

/** Register: e-mail, code and password make the account; the profile pickers and unit then open Home. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    private lateinit var server: StandInServer
    private val email = "dee@example.org"

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        // Set before any screen is built, so all account requests reach this test's server.
        ApiHosts.server = server.baseUrl().toHttpUrl()
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    /** Clicks a row, sets the open picker's visible wheels to the given rows and confirms. */
    private fun pick(screen: Activity, row: Int, vararg values: Int) {
        screen.findViewById<View>(row).performClick()
        pickWheels(*values)
    }

    /**
     * Returns null when no toast was shown. It reads the latest toast only, so each check after a
     * click relies on that click raising a new one.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()

    /**
     * A null intent lets Robolectric build a default one for the class, and setup runs the
     * activity through create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    @Test
    fun emailCodeAndPasswordCreateTheAccountThenUnitOpensHome() {
        val send = open(CreateUserSendCodeActivity::class.java)
        send.findViewById<InputEditSingleLineView>(R.id.edtEmail).setValue(email)
        send.findViewById<TextView>(R.id.tvConfirm).performClick()
        // nextStartedActivity() yields the intent the send screen started, so the verify screen
        // gets whatever extras the send screen put on it.
        val verify = open(VerifyCodeActivity::class.java, nextStartedActivity()!!)
        verify.findViewById<InputEditVerificationCodeView>(R.id.lineCode).setValue(server.lastEmailCode(email))
        verify.findViewById<TextView>(R.id.tvConfirm).performClick()
        val set = open(SetPasswordActivity::class.java, nextStartedActivity()!!)
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword1).setValue("secret123")
        set.findViewById<InputEditSingleLineView>(R.id.edtPassword2).setValue("secret123")
        set.findViewById<TextView>(R.id.tvConfirm).performClick()
        // Setting the password must already create and cache the account: the next screen is the
        // profile base screen, and the cached user carries the e-mail.
        assertEquals(CreateUserSetBaseActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        assertEquals(email, CommonCacheManager.getUserInfoValue().email)
        assertTrue(send.isFinishing && verify.isFinishing && set.isFinishing)

        val base = open(CreateUserSetBaseActivity::class.java)
        base.findViewById<InputEditSingleLineView>(R.id.edtNickname).setValue("Dee")
        // Gender wheel row 1 must be stored as sex 2, as the assertion on user.sex below checks.
        pick(base, R.id.lineGender, 1)
        pick(base, R.id.lineBirthday, 1990)
        base.findViewById<TextView>(R.id.tvConfirm).performClick()
        val info = open(CreateUserSetInfoActivity::class.java, nextStartedActivity()!!)
        // Height wheel row 125 must come out as height "175" in the cached user.
        pick(info, R.id.lineHigh, 125)
        // The diabetes-type row id comes from the app module's R. The other rows use the common
        // module's R imported at the top.
        pick(info, com.calrofen.app.R.id.lineType, 1)
        pick(info, R.id.lineTime, 2015)
        info.findViewById<TextView>(R.id.tvConfirm).performClick()
        val unit = open(SetBloodSugarUnitActivity::class.java, nextStartedActivity()!!)
        unit.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(HomeActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        assertTrue(base.isFinishing && info.isFinishing && unit.isFinishing)
        val user = CommonCacheManager.getUserInfoValue()
        assertEquals(listOf("Dee", 2, "175", "60"), listOf(user.nickname, user.sex, user.height, user.weight))
        // birthday is stored in epoch seconds, so the year is read back in the system default
        // zone.
        assertEquals(1990, java.time.Instant.ofEpochSecond(user.birthday).atZone(java.time.ZoneId.systemDefault()).year)
        assertTrue(user.checkUserInfoRefine())
    }

    @Test
    fun profileScreensRefuseAMissingNameSexBirthdayOrDiagnosisDate() {
        val base = open(CreateUserSetBaseActivity::class.java)
        val confirm = base.findViewById<TextView>(R.id.tvConfirm)
        // Each confirm must toast the first field still missing, in the order nickname, sex,
        // birthday.
        confirm.performClick()
        assertEquals(base.getString(R.string.user_info_please_input_nickname), toast())
        base.findViewById<InputEditSingleLineView>(R.id.edtNickname).setValue("Dee")
        confirm.performClick()
        assertEquals(base.getString(R.string.user_info_please_select_sex), toast())
        pick(base, R.id.lineGender, 0)
        confirm.performClick()
        assertEquals(base.getString(R.string.user_info_please_select_birthday), toast())

        val info = open(CreateUserSetInfoActivity::class.java)
        // A diabetes type is picked but no diagnosis date, so confirm must stop on the
        // diagnosed-time toast.
        pick(info, com.calrofen.app.R.id.lineType, 1)
        info.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals(base.getString(R.string.user_info_please_select_diagnosed_time), toast())
        // Checks the application-wide queue: no screen in this test may have started another.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun resendIsRefusedForSixtySecondsThenSendsACode() {
        // The screen is opened directly, so no code has been sent to this e-mail before the resend
        // checks.
        val verify = open(VerifyCodeActivity::class.java, Intent().putExtra("email", email).putExtra("type", 1))
        val resend = verify.findViewById<TextView>(R.id.tvCountDownTimer)
        // The hint hides the local part of the e-mail with asterisks and keeps the domain.
        assertEquals("A code was sent to ********@example.org", verify.findViewById<TextView>(R.id.tvHintMessage).text.toString())
        // The first argument puts the actual label in the failure message.
        assertTrue(resend.text.toString(), Regex("Resend in \\d+ s").matches(resend.text))
        // Advances the main looper's clock by 59 s, one second short of the lock, so the resend
        // tap must send nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        resend.performClick()
        assertNull(server.lastEmailCode(email))
        // The final second ends the countdown, and the label turns back to the plain resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(verify.getString(R.string.receive_verification_code_btn_resend), resend.text.toString())
        resend.performClick()
        // waitFor polls because the send request is not complete when the click returns.
        assertNotNull(waitFor { server.lastEmailCode(email) })
    }
}
