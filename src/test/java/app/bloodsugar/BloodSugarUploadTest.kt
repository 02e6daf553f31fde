package app.bloodsugar

import android.os.Looper
import app.blebind.BleSdkHost
import com.calrofen.app.room.DaoProvider
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** Readings stored and uploaded through /api/bloodsugar/batchadd to a local server. */
@RunWith(RobolectricTestRunner::class)
class BloodSugarUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val uploads = mutableListOf<String>()
    private var reply = """{"code":100000,"msg":"ok","data":{"max_bloodsugar_id":"42"}}"""

    @Before
    fun start() {
        server.createContext("/api/bloodsugar/batchadd") { exchange ->
            synchronized(uploads) { uploads += exchange.requestBody.readBytes().decodeToString() }
            val body = reply.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        CommonUtil.setApplication(app)
        CommonCacheManager.initSDK(app)
        // the app's own server setting, as the country choice stores it
        CommonCacheManager.updateAppCountryInfo(CountryInfoEntity().apply { api_url = "http://127.0.0.1:${server.address.port}/" })
        CommonCacheManager.setUserInfo(UserEntity().apply { id = 3 })
        BleSdkHost.getInstance().init(app)
    }

    @After
    fun stop() = server.stop(0)

    private fun reading(n: Int) = BloodSugarEntity().apply {
        userId = 3; deviceId = 7; type = 2; packageNumber = n; timeCreate = 1_700_000_000L + n * 180; bloodSugar = 6.1f
    }

    /** Rows not yet uploaded, read off the main thread as Room requires. */
    private fun pending() = Executors.newSingleThreadExecutor().submit<List<Int>> {
        DaoProvider.getBloodSugarDao(app).getDataUnUpload(3, 200).map { it.packageNumber }
    }.get()

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun savedReadingsAreUploadedAndMarked() {
        BloodSugarRepository.instance.saveBloodSugarList(mutableListOf(reading(1), reading(2)))
        waitFor("the upload") { uploads.isNotEmpty() && pending().isEmpty() }
        assertEquals(1, uploads.size)
        assertEquals("42", CommonCacheManager.getBloodSugarMaxId())
    }

    @Test
    fun rejectedUploadLeavesTheReadingsPending() {
        reply = """{"code":300001,"msg":"rejected","data":null}"""
        BloodSugarRepository.instance.saveBloodSugarList(mutableListOf(reading(3)))
        waitFor("the upload") { uploads.isNotEmpty() }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(3), pending())
    }
}
