/*
 * Shows a centered consent dialog that only its two buttons can close, and each button calls
 * onSelectListener before dismissing. The window is styled at construction, and onCreate binds the
 * views, applies the labels and fills the message. The message gets two colored, clickable names
 * that open web pages. Labels are read only in onCreate, so set them before the first show.
 */
package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.util.CommonUtil

/**
 * 用户隐私弹窗
 */
class UserPrivacyDialog(context: Context) : BaseDialog(context) {

    /**
     * These are bound in onCreate. Using any of them before the dialog is first created, including
     * through the hide methods, throws for an uninitialized lateinit.
     */
    private lateinit var viewFgx: View
    private lateinit var tvMessage: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    var cancel: String? = null
    var confirm: String? = null
    /**
     * These targets are passed to CommonUtil.openWebView when the matching name in the message is
     * tapped. They are read at tap time, so they can still change after the dialog is shown.
     */
    var userTermsOfUse: String? = null
    var userPrivacyNotice: String? = null

    var onSelectListener: OnSelectListener? = null

    init {
        // Window setup runs in the constructor because requestFeature must come before
        // setContentView, which happens later in onCreate.
        window?.let { dialogWindow ->
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val attributes = dialogWindow.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.dialogSlowPopCollapse
            attributes.gravity = Gravity.CENTER
            dialogWindow.attributes = attributes
            dialogWindow.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    fun hideCancel() {
        tvCancel.visibility = View.GONE
    }

    fun hideConfirm() {
        tvConfirm.visibility = View.GONE
    }

    fun hideViewFgx() {
        viewFgx.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_privacy)
        // With both flags off, back presses and outside taps do nothing, so the buttons are the
        // only way out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        viewFgx = findViewById(R.id.viewFgx)
        tvMessage = findViewById(R.id.tvMessage)
        tvCancel = findViewById(R.id.tvCancel)
        tvConfirm = findViewById(R.id.tvConfirm)

        cancel?.let {
            tvCancel.text = it
        }
        confirm?.let {
            tvConfirm.text = it
        }

        tvCancel.setOnClickListener {
            onSelectListener?.onCancel()
            dismiss()
        }
        tvConfirm.setOnClickListener {
            onSelectListener?.onConfirm()
            dismiss()
        }
        updateMessageUI()
    }

    private fun updateMessageUI() {
        val appName = context.getString(R.string.app_name)
        val aboutName4 = context.getString(R.string.about_name4)
        val aboutName5 = context.getString(R.string.about_name5)

        val messageText =
            context.getString(R.string.user_privacy_notice_dialog_message, appName, aboutName5, aboutName4)
        val color = ContextCompat.getColor(context, R.color.homeColor)
        // The click callback receives the tapped name and compares it with the two names to choose
        // which target to open.
        CommonUtil.setTextDifferentColor(tvMessage, messageText, listOf(aboutName5, aboutName4), color) {value->
            if (value == aboutName5) {
                //       用户协议
                CommonUtil.openWebView(userTermsOfUse, context, aboutName5)
            }
            if (value == aboutName4) {
                //       隐私协议
                CommonUtil.openWebView(userPrivacyNotice, context, aboutName4)
            }
        }
    }
}
