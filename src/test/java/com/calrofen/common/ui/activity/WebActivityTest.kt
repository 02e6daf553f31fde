package com.calrofen.common.ui.activity

import android.content.Intent
import android.webkit.WebView
import com.calrofen.common.R
import org.junit.Assert.assertEquals
import com.calrofen.common.util.CommonCacheManager
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Before
    fun initStorage() = CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())

    @Test
    fun opensTheUrlWithModeAndLanguage() {
        val intent = Intent().putExtra("url", "https://example.org/help?x=1").putExtra("titleName", "Help")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val loaded = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("https://example.org/help?x=1&mode=1&language=", loaded.substringBeforeLast("=") + "=")
    }
}
