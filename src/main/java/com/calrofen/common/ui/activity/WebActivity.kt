/*
 * Shows a web page in a WebView whose URL comes from the launching intent, with font-size mode and
 * language query parameters appended. initData loads into the lateinit webView that initView
 * assigns, so it fails with UninitializedPropertyAccessException if initView has not run first.
 * Links with schemes other than http(s) go to other apps through ACTION_VIEW, and http(s) links
 * stay in this view. A page's request for a new window opens a new WebActivity instead. Page
 * scripts can call printBloodSugarReport through the "vipBtn" bridge; it decodes a base64 payload
 * to a file on the IO dispatcher and opens the share flow for that file.
 */
package com.calrofen.common.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.FileBase64Util
import com.calrofen.common.util.ShareFileUtils
import com.calrofen.common.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * web页面
 */
class WebActivity : BaseActivity() {

    /**
     * Holds the title passed in the intent. When it is empty, onReceivedTitle replaces the shown
     * title with the page's own title.
     */
    private var titleName: String? = null // title

    private lateinit var webView: WebView // webView

    override fun getContentView(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string, which onReceivedTitle treats as meaning no
        // title was given.
        titleName = intent.getStringExtra("titleName") ?: ""
        setTitleName(
            titleName
        )

        // 放大字体模式
        var mode = if (CommonCacheManager.isAppFontSizeLarge()) {
            // 超大字体
            2
        } else {
            // 普通字体
            1
        }

        val url = intent.getStringExtra("url")
        if (url != null) {
            webView.loadUrl(
                "$url${if ('?' in url) "&" else "?"}mode=$mode&language=${CommonCacheManager.getAppLanguageType()}"
            )
        }
    }

    override fun initView() {
        super.initView()
        webView = findViewById(R.id.webView)
        webView.settings?.also {
            it.javaScriptEnabled = true // 支持执行JS代码
            it.builtInZoomControls = true // 双指缩放功能
            it.displayZoomControls = false // 隐藏缩放按钮
            it.loadWithOverviewMode = true //保持网页原有的比例大小
            it.useWideViewPort = true //将页面合适的比例放大展示
            it.cacheMode = WebSettings.LOAD_NO_CACHE //不使用缓存
        }
        // Page scripts can call this activity's @JavascriptInterface methods, here
        // printBloodSugarReport, through the vipBtn object.
        webView.addJavascriptInterface(
            this,
            "vipBtn"
        )
        setWebView()
    }

    private fun setWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Other schemes go to whichever app handles ACTION_VIEW. If no app handles it, the
                // exception is swallowed, and returning true still cancels the navigation in this
                // view.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    //如果要跳转外部
                    try {
                        // 交给外部应用打开
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                    return true
                } else {
                    // An http(s) URL is reloaded in this same view. Returning true stops the
                    // WebView from also handling the navigation itself.
                    view.loadUrl(url)
                    return true
                }
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(
                    view,
                    url,
                    favicon
                )
                AppLogUtil.logMessage("网页地址：" + url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // The popup gets a WebView that is never added to the layout. Its only job is to
                // catch the first URL the popup navigates to and open it in a new WebActivity.
                // That activity gets no titleName, so it shows the page's title.
                val newWebView = WebView(view.context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String
                    ): Boolean {
                        val intent =
                            Intent(
                                mContext,
                                WebActivity::class.java
                            )
                        intent.putExtra(
                            "url",
                            url
                        )
                        startActivity(intent)
                        return true
                    }
                }
                // The WebViewTransport in resultMsg.obj receives newWebView, and sendToTarget
                // hands it back so the popup loads into it. Returning true reports that a window
                // was created.
                val transport =
                    resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            override fun onReceivedTitle(
                view: WebView?,
                title: String?
            ) {
                // Titles that contain '?' are ignored. Any other title is shown only when the
                // intent supplied no title.
                if (title != null && title.indexOf("?") < 0) {
                    if (titleName.isNullOrEmpty()) {
                        setTitleName(title)
                    }
                }
            }
        }
    }

    /**
     * 打印血糖报告
     * @param data
     */
    @JavascriptInterface
    fun printBloodSugarReport(data: String) {
        // JavaScript bridge calls arrive on a WebView background thread, not the main thread,
        // which is why the toasts below go through runOnUiThread.
        if (TextUtils.isEmpty(data)) return // 为空
        try {
            // The data must be JSON with string fields "file" and "name". A missing field or
            // malformed JSON throws JSONException, which is only printed, so the page gets no
            // feedback.
            val `object` = JSONObject(data)
            val base = `object`.getString("file") // base64文件数据
            // Only the last path segment is kept, so "a/b/report.pdf" becomes "report.pdf". The
            // check below rejects names that are empty or that point to the current or parent
            // directory.
            val name = File(`object`.getString("name")).name // 文件名字
            AppLogUtil.logMessage("name: $name")
            if (name.isEmpty() || name == "." || name == "..") {
                runOnUiThread { ToastUtil.showToast(R.string.common_fail) }
                return
            }
            if (!TextUtils.isEmpty(base)) {
                var result = base
                // 从逗号处开始截取
                if (base.indexOf(",") > -1) {
                    // Everything up to and including the first comma is dropped, so
                    // "data:...;base64,XYZ" becomes "XYZ".
                    result = base.substring(
                        base.indexOf(",") + 1,
                        base.length
                    )
                }
                base64ToFile(
                    result,
                    name
                )
            } else {
                AppLogUtil.logMessage("血糖报告地址不存在")
                runOnUiThread { ToastUtil.showToast(R.string.common_fail) }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * base64字符串转为文件
     * @param base64 base64字符串
     * @param fileName 文件名字
     */
    private fun base64ToFile(
        base64: String,
        fileName: String
    ) {
        // The coroutine is tied to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                FileBase64Util.base64ToFile(
                    base64,
                    fileName,
                    object : FileBase64Util.WorkListening {
                        override fun onFinish(filePath: String) {
                            // An empty path gives no toast and no log.
                            if (filePath.isNotEmpty()) {
                                // 有数据
                                val tempFile =
                                    File(filePath)

                                if (tempFile.isFile&&tempFile.exists()) {
                                    // 文件已生成
                                    ShareFileUtils.shareFile(
                                        mContext,
                                        filePath
                                    )
                                } else {

                                    AppLogUtil.logMessage("血糖报告生成的文件不存在")
                                    runOnUiThread { ToastUtil.showToast(R.string.common_fail) }
                                }
                            }
                        }
                    }
                )
            }
            // This line runs after withContext returns, whether or not a file was shared.
            AppLogUtil.logMessage("文件生成完毕")
        }
    }
}
