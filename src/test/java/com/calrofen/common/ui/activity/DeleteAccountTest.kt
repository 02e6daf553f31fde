package com.calrofen.common.ui.activity

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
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
import standin.server.StandInServer
import java.net.InetSocketAddress

/** Deleting the account: the confirm dialog, the request, and the broadcast that signs the app out. */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is read when the test instance is built, before any test changes it, so tearDown can
     * put the same host back.
     */
    private val hosts = ApiHosts.server
    private val stops = mutableListOf<() -> Unit>()

    @Before
    fun init() {
        CommonUtil.setApplication(app)
        CommonCacheManager.initSDK(app)
    }

    @After
    fun tearDown() {
        stops.forEach { it() }
        ApiHosts.server = hosts
    }

    /**
     * The login result is null when the login fails, which the first test relies on after
     * deletion.
     */
    private fun login(email: String) = runOffMain {
        RetrofitManager.requestKotlin { ApiServiceHolder.service.loginEmail(params("email" to email, "password" to "secret123")) }
    }

    /** Confirms the dialog the screen shows, then serves the main looper until the broadcast goes out. */
    private fun confirmAndAwaitBroadcast(): Boolean {
        // The latest dialog is the confirm dialog the screen just showed; the click starts the
        // request, which runs off the main thread.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        val action = CommonConstant.actiton.deleteAccount
        // For up to 10 s of real time, the loop idles the main looper so posted work runs, then
        // checks the broadcasts the shadow application recorded. The 10-ms sleep gives the worker
        // thread time between checks.
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(app).broadcastIntents.any { it.action == action }) return true
            Thread.sleep(10)
        }
        // false here makes the caller's assertTrue fail.
        return false
    }

    /**
     * The upper bound BaseActivity limits this helper to the app's own screens.
     */
    private fun <T : BaseActivity> open(screen: Class<T>) = Robolectric.buildActivity(screen).setup().get()

    @Test
    fun deletesTheAccountWithItsPassword() {
        val server = StandInServer.start(0).also { stops += it::stop }
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "del@example.org"
        registerOnStandIn(server, email)
        // The logged-in user is cached so the delete request carries this account's token.
        CommonCacheManager.setUserInfo(login(email)!!)

        val screen = open(AccountConfirmActivity::class.java)
        // This is the same password that registerOnStandIn set for the account.
        screen.findViewById<EditText>(R.id.edtMessage).setText("secret123")
        screen.findViewById<TextView>(R.id.tvDelete).performClick()
        assertTrue(confirmAndAwaitBroadcast())
        // A null login shows the account is gone on the server, not only signed out locally.
        assertNull(login(email))
    }

    @Test
    fun aSuccessReplyWithoutDataCountsAsDeleted() {
        // Port 0 takes a free port; a backlog of 0 leaves the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The "/" context matches every path, so whatever endpoint the screen calls gets the same
        // reply.
        server.createContext("/") { ex ->
            val body = """{"code":100000,"msg":"ok","data":null}""".toByteArray()
            // The length given is the exact body size, so the client reads the whole reply.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        stops += { server.stop(0) }
        // The trailing slash makes relative API paths resolve under the server root.
        ApiHosts.server = "http://127.0.0.1:${server.address.port}/".toHttpUrl()
        // No password is typed for this user; the screen's delete button is clicked directly.
        CommonCacheManager.setUserInfo(UserEntity().apply { google_id = "g-1"; token = "t" })

        open(DeleteAccountActivity::class.java).findViewById<TextView>(R.id.tvDelete).performClick()
        assertTrue(confirmAndAwaitBroadcast())
    }
}
