/*
 * Tests the app's Retrofit layer end to end: RetrofitManager.requestKotlin wraps
 * ApiServiceHolder.service calls made off the main thread against a StandInServer that is started
 * fresh for each test. setUp must point ApiHosts at the server and initialise CommonUtil and
 * CommonCacheManager before any request is made. Failure messages that RetrofitManager reports are
 * collected in failures, so a test can count them.
 */
package com.calrofen.app.https

import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import com.calrofen.testing.params
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/** The app's network layer against the stand-in server: country list, register, login. */
@RunWith(RobolectricTestRunner::class)
class StandInServerNetworkTest {

    private lateinit var server: StandInServer
    /**
     * A new list for each test, because JUnit creates a new instance of the class for every test
     * method.
     */
    private val failures = mutableListOf<String>()

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val app = RuntimeEnvironment.getApplication()
        CommonUtil.setApplication(app)
        CommonCacheManager.initSDK(app)
        // Each failure reported through this hook adds its message here, which is how the
        // wrong-password test counts them.
        RetrofitManager.setOnNotifyFail { _, msg -> failures += msg }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun countryListRegisterAndLogin() {
        val countries = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.getCountryList(params()) } }
        assertTrue(countries!!.isNotEmpty())
        assertEquals(server.baseUrl(), countries[0].api_url)

        val email = "ann@example.org"
        assertNotNull(runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.sendEmailCode(params("email" to email, "from" to "1")) } })
        // The verification code is read directly from the server instead of from an email.
        val code = server.lastEmailCode(email)
        val created: UserEntity? = runOffMain {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.createEmailAccount(
                    params("email" to email, "password" to "secret123", "re_password" to "secret123", "verify_code" to code,
                        "country_code" to "GB", "country_name" to "United Kingdom")
                )
            }
        }
        assertEquals(email, created!!.email)

        val user = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.loginEmail(params("email" to email, "password" to "secret123")) } }
        assertEquals(email, user!!.email)
        assertTrue(!user.token.isNullOrEmpty())
    }

    @Test
    fun wrongPasswordGivesNullAndTheServersMessage() {
        val user = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.loginEmail(params("email" to "nobody@example.org", "password" to "x")) } }
        // A rejected login gives null from requestKotlin and exactly one failure notification.
        assertNull(user)
        assertEquals(1, failures.size)
    }
}
