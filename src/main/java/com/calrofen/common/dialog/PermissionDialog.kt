/*
 * Shows a full-width permission notice pinned to the top of the screen, with optional custom text.
 * The constructor styles the window, setData stores the text, and onCreate copies it into the
 * layout, so setData must run before the dialog is first shown for its text to appear.
 */
package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog

/**
 *
 *  @Desc: 权限弹窗
 *
 */
class PermissionDialog(context: Context?) : BaseDialog(context) {

    private var content = ""

    /**
     * requestFeature must run before any content view is set, so the window is styled here rather
     * than in onCreate.
     */
    init {
        val window = window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.dialogSlowPopCollapse
        lp.gravity = Gravity.TOP
        window.attributes = lp
        window.setBackgroundDrawableResource(com.calrofen.common.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        setCanceledOnTouchOutside(true)
        val tvContent = findViewById<TextView>(R.id.content)
        // An empty string keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        }
    }


    fun setData(content: String?) {
        this.content = content!!
    }

}
