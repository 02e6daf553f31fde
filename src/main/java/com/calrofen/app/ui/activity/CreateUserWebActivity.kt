/*
 * Shows a web page with a confirm button as part of sign-up. Step 1 (extra "next" = 1, the
 * default) loads the cached terms-of-use URL, and any other value loads the privacy-notice URL.
 * Confirm on step 1 opens a new instance for step 2, and on any other step it opens
 * CreateUserSendCodeActivity. When a "url" extra is present, that link is loaded instead.
 * setupWebView, run from initView, enables JavaScript, ties page start and finish to startLoading
 * and stopLoading, and hands pages that open new windows to CreateUserWebActivityUrlClient.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil

class CreateUserWebActivity : BaseActivity() {
    companion object {
        @JvmStatic
        private fun handleConfirmClick(activity: CreateUserWebActivity, view: View) {
            // An instance opened from a popup link has no "next" extra, so nextStep is 1 and
            // confirm leads to step 2.
            if (activity.nextStep == 1) {
                val intent = Intent(activity.mContext, CreateUserWebActivity::class.java)
                    .putExtra("next", 2)
                CommonUtil.startActivity(activity.mContext, intent)
            } else {
                CommonUtil.startActivity(activity.mContext, CreateUserSendCodeActivity::class.java)
            }
        }

        @JvmStatic
        fun getActivityContext(activity: CreateUserWebActivity): AppCompatActivity {
            return activity.mContext
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_user_web
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initData() {
        super.initData()
        // Defaults to 1 when the extra is absent.
        nextStep = intent.getIntExtra("next", 1)
        val fontMode = if (CommonCacheManager.isAppFontSizeLarge()) 2 else 1
        val baseUrl = if (nextStep == 1) CommonCacheManager.getUserTermsOfUse() else CommonCacheManager.getUserPrivacyNotice()
        // The parameters follow a '?', or a '&' when the cached URL has a query string already. A
        // popup's link, passed as the "url" extra, is loaded as it is instead.
        webView.loadUrl(intent.getStringExtra("url") ?: "${baseUrl}${if ('?' in baseUrl) "&" else "?"}mode=${fontMode}&language=${CommonCacheManager.getAppLanguageType()}")
    }

    override fun initListener() {
        super.initListener()
        tvConfirm.setOnClickListener { view -> handleConfirmClick(this, view) }
    }

    override fun initView() {
        super.initView()
        BaseApplication.instance.addActivity(this)
        webView = findViewById<WebView>(R.id.webView)
        tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        BaseApplication.instance.addActivity(this)
        setupWebView()
    }

    /** Configure WebView: JS, load listeners, popup interception */
    private fun setupWebView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Page start and finish drive the loading indicator through startLoading and
            // stopLoading.
            override fun onPageFinished(view: WebView?, s: String?) {
                super.onPageFinished(view, s)
                stopLoading()
            }

            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                AppLogUtil.logMessage("url: $s")
                startLoading()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // The new window is a WebView that is never added to the layout. Its client
                // catches the first URL the window tries to load and opens it in a new activity.
                val windowView = WebView(view.context)
                windowView.webViewClient = CreateUserWebActivityUrlClient(this@CreateUserWebActivity)
                val transport =
                    resultMsg.obj as WebView.WebViewTransport
                transport.setWebView(windowView)
                resultMsg.sendToTarget()
                // Returning true after sendToTarget tells the WebView that the new window was
                // supplied.
                return true
            }

            // Page titles are ignored.
            override fun onReceivedTitle(view: WebView?, s: String?) {
            }
        }
    }

    private lateinit var webView: WebView
    private lateinit var tvConfirm: TextView
    private var nextStep: Int = 1
}
