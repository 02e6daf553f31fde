package com.calrofen.common.util

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import com.calrofen.common.R

import androidx.core.content.ContextCompat

object ToastUtil {
    // Toast
    fun showToast(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            // Without an application this silently does nothing.
            CommonUtil.getApplication()?.applicationContext?.let {
                try {
                    // Building a Toast on a thread without a Looper throws. This catch swallows
                    // that and any other failure, so callers never see an exception.
                    showToastView(message, it)
                } catch (_: Throwable) {
                }
            }
        }
    }

    fun showToast(messageResId: Int) {
        try {
            // The language-aware context makes the string resolve in the app's chosen language
            // rather than the system one.
            val context = CommonUtil.getAppLangContext()
            if (context != null) {
                val message = context.getString(messageResId)
                if (!TextUtils.isEmpty(message)) {
                    showToastView(message, context)
                }
            }
        } catch (_: Exception) {
        }
    }

    // Toast
    private fun showToastView(message: String?, applicationContext: Context) {
        val toast = Toast(applicationContext)
        //Set the time for the pop-up window, there are only two options: LENGTH_SHORT,LENGTH_LONG
        toast.duration = Toast.LENGTH_SHORT
        // Create a TextView
        val textView = TextView(applicationContext)
        textView.text = message
        textView.setBackgroundResource(R.drawable.bg_toast_custom)
        val textColor =
            ContextCompat.getColor(applicationContext, R.color.tv_black)
        textView.setTextColor(textColor)
        // No line limit and no ellipsis, so long messages wrap in full.
        textView.maxLines = Int.MAX_VALUE
        textView.ellipsize = null
        textView.gravity = Gravity.CENTER
        val dp20Px = CommonUtil.dpToPx(20f, applicationContext).toInt()
        val dp14Px = CommonUtil.dpToPx(14f, applicationContext).toInt()
        textView.setPadding(dp20Px, dp14Px, dp20Px, dp14Px)
        // Set the View of the pop-up window as a custom View
        toast.view = textView
        //Set the position of the pop-up window
        toast.setGravity(Gravity.BOTTOM, 0, CommonUtil.dpToPx(100f, applicationContext).toInt())
        //Finally do not forget to display the pop-up window
        toast.show()
    }
}
