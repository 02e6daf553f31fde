/*
 * A full-screen image viewer: it hides the status bar, navigation bar and title, loads the image
 * named by the "url" extra into imgIcon through GlideHelper, and closes when lineLayout is tapped.
 */
package com.calrofen.common.ui.activity

import android.view.View
import android.widget.ImageView
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.GlideHelper

class SeePhotoActivity : BaseActivity() {

    private lateinit var imgIcon: ImageView

    override fun getContentView(): Int {
        return R.layout.activity_see_photo
    }

    override fun initStatusBar() {
        hideStateBarNavigationAll()
    }

    override fun initData() {
        super.initData()
        // Uses imgIcon, so it relies on initView having run first. A missing extra just leaves the
        // image empty.
        intent.getStringExtra("url")?.let { it ->
            GlideHelper.showImage(mContext, it, imgIcon)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.lineLayout).setOnClickListener {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        hideTitleLayout()

        imgIcon = findViewById(R.id.imgIcon)
    }
}
