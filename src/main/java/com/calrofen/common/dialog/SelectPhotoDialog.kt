/*
 * Shows a full-width sheet at the bottom of the screen offering camera, photo picker and cancel,
 * and forwards each choice to OnSelectPhotoListener. Each button calls its listener method first
 * and then dismisses the dialog, so the callback runs while the dialog is still showing.
 */
package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.calrofen.common.Listener.OnSelectPhotoListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog

class SelectPhotoDialog(context: Context, val onSelectPhotoListener: OnSelectPhotoListener) : BaseDialog(context) {

    /**
     * The window is styled in the constructor because window features must be requested before
     * onCreate sets the content view.
     */
    init {
        val window = window
        if (window != null) {
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.dialogSlowPopCollapse
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
            window.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    private lateinit var tvCamera: TextView
    private lateinit var tvPhoto: TextView
    private lateinit var tvCancel: TextView

    /**
     * Outside taps and the back key cancel the dialog through setCancelable and
     * setCanceledOnTouchOutside. Nothing here routes those to onSelectPhotoListener.onCancel; only
     * the cancel button calls it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_photo)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        tvCamera = findViewById(R.id.tvCamera)
        tvPhoto = findViewById(R.id.tvPhoto)
        tvCancel = findViewById(R.id.tvCancel)

        tvCamera.setOnClickListener {
            onSelectPhotoListener.onCamera()
            this@SelectPhotoDialog.dismiss()
        }

        tvPhoto.setOnClickListener {
            onSelectPhotoListener.onSelectPhoto()
            this@SelectPhotoDialog.dismiss()
        }

        tvCancel.setOnClickListener {
            onSelectPhotoListener.onCancel()
            this@SelectPhotoDialog.dismiss()
        }
    }

}
