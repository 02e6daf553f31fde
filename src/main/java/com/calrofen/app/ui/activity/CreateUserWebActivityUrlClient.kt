/*
 * Catches every URL that a popup window tries to load and starts a new CreateUserWebActivity with
 * that URL as the "url" extra. It returns true so the hidden popup WebView loads nothing itself.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient

class CreateUserWebActivityUrlClient(private val activity: CreateUserWebActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val intent = Intent(
            CreateUserWebActivity.getActivityContext(activity),
            CreateUserWebActivity::class.java
        )
        intent.putExtra("url", url)
        activity.startActivity(intent)
        return true
    }
}
