/*
 * Opens WebActivity with different intents and reads the URL its WebView loaded through the
 * Robolectric shadow. It checks that mode and language are appended after an existing query, and
 * that openWebView adds a query beginning with bs_unit when the URL has none. The last test checks
 * that a null page title and a bridge call from a background thread do not throw, and that the
 * call still ends in a toast once the main looper runs.
 */
package com.calrofen.common.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.calrofen.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    /**
     * The application and cache are set before each test, since the screen reads them when it
     * starts.
     */
    @Before
    fun initStorage() {
        CommonUtil.setApplication(RuntimeEnvironment.getApplication())
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
    }

    /**
     * The given intent becomes the activity's getIntent.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

    @Test
    fun opensTheUrlWithModeAndLanguage() {
        val intent = Intent().putExtra("url", "https://example.org/help?x=1").putExtra("titleName", "Help")
        val activity = open(intent)
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Everything after the last "=" is cut so the check ignores the language value:
        // "...&language=en" becomes "...&language=".
        assertEquals("https://example.org/help?x=1&mode=1&language=", loaded.substringBeforeLast("=") + "=")
    }

    @Test
    fun aPageWithoutAQueryGetsOne() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommonUtil.openWebView("https://example.org/page/terms", caller, "Terms")
        // The intent that openWebView started is taken from the caller's shadow and fed to a new
        // WebActivity.
        val activity = open(shadowOf(caller).nextStartedActivity)
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The URL is passed as the failure message, so a mismatch prints what was loaded.
        assertTrue(loaded, loaded.startsWith("https://example.org/page/terms?bs_unit="))
        assertTrue(loaded, "&mode=1&language=" in loaded)
    }

    @Test
    fun failuresOffTheMainThreadStillToastAndANullTitleIsIgnored() {
        // An empty intent carries neither a url nor a titleName extra.
        val activity = open(Intent())
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The !! asserts a chrome client is set; a null title passed to it must not throw.
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, null)

        // The page calls the bridge on its own thread.
        thread { activity.printBloodSugarReport("""{"file":"","name":"report.pdf"}""") }.join()
        // Idling runs whatever the bridge posted to the main thread, which is where the toast
        // comes from.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ShadowToast.getLatestToast())
    }
}
