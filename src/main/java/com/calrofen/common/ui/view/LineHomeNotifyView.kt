/*
 * A bar with a notification icon and a scan icon. Each click calls a lambda that the owner
 * supplies later through a setter.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.calrofen.common.R

/**
 * 首页通知的view
 */
class LineHomeNotifyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The default empty lambdas make a click do nothing until a setter replaces them.
     */
    private var onNotifyClick: () -> Unit = {}
    private var onScanQRCodeClick: () -> Unit = {}
    private val imgNotify: ImageView
    private val imgScan: ImageView
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_notify_view,this,true)

        imgNotify = findViewById(R.id.imgNotify)
        imgScan = findViewById(R.id.imgScan)

        imgNotify.setOnClickListener {
            onNotifyClick.invoke()
        }

        imgScan.setOnClickListener {
            onScanQRCodeClick.invoke()
        }
    }


    fun setNotifyClick(click: () -> Unit){
        onNotifyClick = click
    }

    fun setScanQRCodeClick(click: () -> Unit){
        onScanQRCodeClick = click
        // Registering a scan handler also makes imgScan visible, and no method here hides it
        // again.
        imgScan.visibility = VISIBLE
    }

}
