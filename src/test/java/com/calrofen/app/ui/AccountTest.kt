/*
 * Robolectric tests of the account screens against a StandInServer. Before each test a new account
 * is registered on a fresh server and stored in CommonCacheManager. After each test the user, the
 * follow tag and the Firebase user are cleared and the server is stopped. Screens are opened with
 * start, and dialogs are confirmed with confirmDialog. Outcomes are checked through toasts,
 * started activities and the deleteAccount broadcast, and by calling the server again: a login or
 * user-info request that returns null shows that the session or account is gone.
 */
package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.AboutActivity
import com.calrofen.app.ui.activity.ResetPasswordActivity
import com.calrofen.common.adapter.ItemTextMessageAdapter
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.activity.AccountConfirmActivity
import com.calrofen.common.ui.activity.DeleteAccountActivity
import com.calrofen.common.ui.activity.SeeLogMessageActivity
import com.calrofen.common.ui.activity.WebActivity
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.testing.settle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File
import java.net.URL

/** Password, about, logs, logout and account deletion against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private lateinit var server: StandInServer
    private val email = "eve@example.org"
    /**
     * A getter, so each use resolves the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, email)!!)
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        CommonCacheManager.setUserFollowTag(false)
        FirebaseAuth.getInstance().setCurrentUserForTesting(null)
        server.stop()
    }

    /**
     * setup() drives the activity to resumed, and settle() runs before the activity is returned,
     * so the caller starts from a settled screen.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

    /**
     * Clicks tvConfirm on the most recently shown dialog, so it must be called after the click
     * that opens that dialog.
     */
    private fun confirmDialog() =
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvConfirm).performClick()

    /**
     * Logout and deletion both end in this broadcast, so it serves as the sign that the session
     * has ended.
     */
    private fun sentDeleteAccount() = shadowOf(app).broadcastIntents.any { it.action == CommonConstant.actiton.deleteAccount }

    /**
     * Reads the text from the toast's view; the result is null when no toast was shown or it has
     * no TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()

    private fun login(password: String) = runOffMain {
        RetrofitManager.requestKotlin(false) { ApiServiceHolder.service.loginEmail(params("email" to email, "password" to password)) }
    }

    /**
     * Returns the screen so the caller can check isFinishing: the tests expect only a successful
     * change to finish it.
     */
    private fun changePassword(old: String, new: String, confirm: String): ResetPasswordActivity {
        val screen = start(ResetPasswordActivity::class.java)
        screen.findViewById<InputEditSingleLineView>(com.calrofen.common.R.id.linePwdOld).setValue(old)
        screen.findViewById<InputEditSingleLineView>(com.calrofen.common.R.id.linePwdNew).setValue(new)
        screen.findViewById<InputEditSingleLineView>(com.calrofen.common.R.id.linePwdConfirm).setValue(confirm)
        screen.findViewById<View>(R.id.tvConfirm).performClick()
        settle { screen.isFinishing }
        return screen
    }

    @Test
    fun passwordIsChanged() {
        assertTrue(changePassword("secret123", "better456", "better456").isFinishing)
        // Logging in with the new password proves that the server stored it, not just that the
        // screen closed.
        assertNotNull(login("better456"))
    }

    @Test
    fun passwordsThatDifferOrAWrongOldOneChangeNothing() {
        // A mismatched confirmation is rejected with a string resource, while a wrong old password
        // shows the server's own message text.
        assertFalse(changePassword("secret123", "better456", "better457").isFinishing)
        assertEquals(app.getString(com.calrofen.common.R.string.hint_message_password_not_match), toast())
        assertFalse(changePassword("wrong1234", "better456", "better456").isFinishing)
        assertEquals("the current password is wrong", toast())
        // After both failed attempts, the original password still works.
        assertNotNull(login("secret123"))
    }

    @Test
    fun aboutShowsTheVersionAndOpensPrivacyAndTerms() {
        val screen = start(AboutActivity::class.java)
        assertEquals("1.0", screen.findViewById<OptionNameValueArrowView>(R.id.lineAppVersionCode).getValue())
        // nextStartedActivity consumes each intent it returns, so every click is checked against
        // its own started activity.
        for (line in listOf(R.id.linPrivacyNotice, R.id.lineTermsUse)) {
            screen.findViewById<View>(line).performClick()
            assertEquals(WebActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun logsAreUploadedViewedAndDeleted() {
        AppLogUtil.printMessage("app line")
        BluetoothLogUtil.printMessage("bluetooth line")
        val screen = start(AboutActivity::class.java)
        screen.findViewById<View>(R.id.lineLog).performClick()
        // The log row asks for confirmation first; the upload starts only after the dialog is
        // confirmed.
        confirmDialog()
        settle { server.btLogs().isNotEmpty() }
        // The extra settle lets the success toast appear after the server has received the log.
        settle()
        val log = URL(server.btLogs().single()).readText()
        // A single uploaded file holds both the app log line and the bluetooth log line.
        assertTrue(log.contains("app line") && log.contains("bluetooth line"))
        assertEquals(app.getString(com.calrofen.common.R.string.common_success), toast())

        screen.findViewById<View>(R.id.lineAppVersionCode).performLongClick()
        // A long click on the version row opens the log viewer; the viewer is started from the
        // intent that AboutActivity tried to start.
        val viewer = start(SeeLogMessageActivity::class.java, shadowOf(screen).nextStartedActivity)
        val rows = viewer.findViewById<RecyclerView>(com.calrofen.common.R.id.recyclerView).adapter as ItemTextMessageAdapter
        settle { rows.itemCount >= 2 }
        assertTrue(rows.getItemData(0).endsWith("app line"))

        screen.findViewById<View>(R.id.lineLog).performLongClick()
        confirmDialog()
        // A long click on the log row followed by confirmation removes both log files.
        assertFalse(File(app.filesDir, "log/bluetooth_log.txt").exists() || AppLogUtil.getLogFile()!!.exists())
    }

    /** HomeActivity, under every screen, takes the deleteAccount broadcast to the login screen. */
    @Test
    fun logoutEndsTheSessionAndTheGoogleSignIn() {
        // The token is saved before logout so that, afterwards, the test can show the server no
        // longer accepts it.
        val token = CommonCacheManager.getAppToken()
        // A Firebase user is set so the test can see that logout also signs out of Google.
        FirebaseAuth.getInstance().setCurrentUserForTesting(FirebaseUser.createForTesting("g-2", email, "t"))
        val about = start(AboutActivity::class.java)
        about.findViewById<View>(R.id.tvLogout).performClick()
        confirmDialog()
        settle { sentDeleteAccount() }
        assertTrue(sentDeleteAccount())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(runOffMain {
            RetrofitManager.requestKotlin(false) { ApiServiceHolder.service.getUserInfo(params("token" to token)) }
        })
    }

    @Test
    fun accountIsDeletedAfterThePasswordIsConfirmed() {
        val delete = start(DeleteAccountActivity::class.java)
        delete.findViewById<View>(com.calrofen.common.R.id.tvDelete).performClick()
        // For a password account, Delete opens a password confirmation screen rather than deleting
        // at once.
        val open = shadowOf(delete).nextStartedActivity
        assertEquals(AccountConfirmActivity::class.java.name, open.component!!.className)
        val confirm = start(AccountConfirmActivity::class.java, open)
        val password = confirm.findViewById<InputEditSingleLineView>(com.calrofen.common.R.id.edtPassword)
        password.setValue("wrong1234")
        confirm.findViewById<View>(com.calrofen.common.R.id.tvDelete).performClick()
        confirmDialog()
        settle()
        // The wrong password is checked by the server, and its message is shown as a toast.
        assertEquals("the password is wrong", toast())
        password.setValue("secret123")
        confirm.findViewById<View>(com.calrofen.common.R.id.tvDelete).performClick()
        confirmDialog()
        settle { sentDeleteAccount() }
        assertTrue(sentDeleteAccount())
        // Once the account is deleted, the password that worked before no longer logs in.
        assertNull(login("secret123"))
    }

    @Test
    fun googleFollowerAccountIsSignedOutAndDeletedWithoutAPassword() {
        // A Google account with third id g-3 that is marked as a follower; for it, Delete goes
        // straight to a confirmation dialog with no password screen.
        val google = runOffMain {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.createGoogleAccount(params("email" to "gil@example.org", "third_id" to "g-3", "third_token" to "t"))
            }
        }!!
        CommonCacheManager.setUserInfo(google)
        CommonCacheManager.setUserFollowTag(true)
        FirebaseAuth.getInstance().setCurrentUserForTesting(FirebaseUser.createForTesting("g-3", "gil@example.org", "t"))
        val delete = start(DeleteAccountActivity::class.java)
        delete.findViewById<View>(com.calrofen.common.R.id.tvDelete).performClick()
        confirmDialog()
        settle { sentDeleteAccount() }
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The Google login returning null shows that the account is gone on the server.
        assertNull(runOffMain {
            RetrofitManager.requestKotlin(false) { ApiServiceHolder.service.loginGoogle(params("third_id" to "g-3", "third_token" to "t")) }
        })
    }
}
