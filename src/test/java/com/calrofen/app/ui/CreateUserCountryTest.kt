package com.calrofen.app.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import com.calrofen.app.ui.activity.CreateUserCountryActivity
import com.calrofen.app.ui.activity.CreateUserSendCodeActivity
import com.calrofen.app.ui.activity.CreateUserWebActivity
import com.calrofen.common.R
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.util.CommonCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** Register's first steps: the country with its consent box, then the terms and privacy pages. */
@RunWith(RobolectricTestRunner::class)
class CreateUserCountryTest {

    private fun pick(code: String) = CommonCacheManager.updateAppCountryInfo(CountryInfoEntity().apply {
        language_name = "Somewhere"; this.code = code
        term = "https://example.org/page/terms"; privacy = "https://example.org/page/privacy?id=2"
    })

    private fun next(): Intent? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** Opens the country screen, waits for its own country lookup, checks the box and confirms. */
    private fun confirmCountry(check: Boolean): CreateUserCountryActivity {
        val screen = Robolectric.buildActivity(CreateUserCountryActivity::class.java).setup().get()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        if (check) screen.findViewById<View>(R.id.imgCheck).performClick()
        screen.findViewById<View>(R.id.tvConfirm).performClick()
        return screen
    }

    @Test
    fun countryThenTermsThenPrivacyThenSendCode() {
        pick(Locale.getDefault().country)
        confirmCountry(true)
        val terms = Robolectric.buildActivity(CreateUserWebActivity::class.java, next()!!).setup().get()
        val loaded = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("https://example.org/page/terms?mode=1", loaded.substringBefore("&"))
        terms.findViewById<View>(R.id.tvConfirm).performClick()
        val privacy = Robolectric.buildActivity(CreateUserWebActivity::class.java, next()!!).setup().get()
        assertEquals("https://example.org/page/privacy?id=2&mode=1",
            shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl.substringBefore("&language"))
        privacy.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(CreateUserSendCodeActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun aPopupLinkOpensInANewPageThatLoadsIt() {
        pick(Locale.getDefault().country)
        val terms = Robolectric.buildActivity(CreateUserWebActivity::class.java).setup().get()
        val page = terms.findViewById<WebView>(R.id.webView)
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = page.WebViewTransport() }
        shadowOf(page).webChromeClient.onCreateWindow(page, false, true, message)
        val popup = (message.obj as WebView.WebViewTransport).webView
        shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, "https://example.org/page/popup")
        val opened = Robolectric.buildActivity(CreateUserWebActivity::class.java, next()!!).setup().get()
        assertEquals("https://example.org/page/popup", shadowOf(opened.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun uncheckedBoxGoesNowhere() {
        pick(Locale.getDefault().country)
        confirmCountry(false)
        assertNull(next())
    }

    @Test
    fun otherCountryWarnsBeforeGoingOn() {
        pick("ZZ")
        confirmCountry(true)
        assertNull(next())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(CreateUserWebActivity::class.java.name, next()!!.component!!.className)
    }
}
