/*
 * Lets the user choose between the normal and large app font size. initData loads the stored
 * setting into isModeLarge and picks the icon set from the follow-tag flag. Tapping either row
 * changes only that in-memory choice and the two indicator views. confirm is the only place the
 * choice is logged, saved to CommonCacheManager and broadcast before the screen closes, so leaving
 * any other way discards it.
 */
package com.calrofen.common.ui.activity

import android.view.View
import android.widget.ImageView
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil

class ChangeFontModeActivity : BaseActivity() {


    private lateinit var lineModeNormal: View
    private lateinit var lineModeLarge: View
    private lateinit var imgModeNormal: ImageView
    private lateinit var imgModeLarge: ImageView
    private lateinit var viewModeNormal: View
    private lateinit var viewModeLarge: View

    /**
     * This is the pending choice shown on screen. It stays local until confirm writes it, and it
     * starts from the stored value in initData.
     */
    private var isModeLarge = false

    override fun initView() {
        super.initView()
        setTitleName(R.string.change_font_mode_title)

        lineModeNormal = findViewById(R.id.lineModeNormal)
        lineModeLarge = findViewById(R.id.lineModeLarge)
        imgModeNormal = findViewById(R.id.imgModeNormal)
        imgModeLarge = findViewById(R.id.imgModeLarge)
        viewModeNormal = findViewById(R.id.viewModeNormal)
        viewModeLarge = findViewById(R.id.viewModeLarge)
    }

    override fun initData() {
        super.initData()

        // Follow-tag users get their own pair of preview icons; the mode logic is the same for
        // both sets.
        if (CommonCacheManager.isUserFollowTag()) {
            imgModeLarge.setImageResource(R.mipmap.icon_font_mode_large_follow)
            imgModeNormal.setImageResource(R.mipmap.icon_font_mode_normal_follow)
        } else {
            imgModeLarge.setImageResource(R.mipmap.icon_font_mode_large)
            imgModeNormal.setImageResource(R.mipmap.icon_font_mode_normal)
        }

        // This must be read before updateModeUI so the indicators first show the saved mode rather
        // than the default false.
        isModeLarge = CommonCacheManager.isAppFontSizeLarge()

        updateModeUI()
    }

    override fun initListener() {
        super.initListener()
        // Both row listeners only flip the pending flag and redraw; nothing is persisted here.
        lineModeNormal.setOnClickListener {
            isModeLarge = false
            updateModeUI()

        }
        lineModeLarge.setOnClickListener {
            isModeLarge = true
            updateModeUI()
        }

        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            confirm()
        }
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    /**
     * Each mode logs the same event name with a different type value. The flag is then saved
     * before the recreateActivity broadcast, so any receiver that reads the stored setting sees
     * the new value.
     */
    private fun confirm() {
        if (isModeLarge) {
            CommonAnalytics.logEvent("large_text_mode_switch", "type" to "大字模式")
        } else {
            CommonAnalytics.logEvent("large_text_mode_switch", "type" to "标准模式")
        }
        CommonCacheManager.setAppFontSizeLarge(isModeLarge)
        CommonUtil.sendBroadcast(CommonConstant.actiton.recreateActivity)
        finish()
    }

    /**
     * Exactly one indicator is visible at a time. For example, isModeLarge = true makes
     * viewModeLarge VISIBLE and viewModeNormal GONE.
     */
    private fun updateModeUI() {
        viewModeNormal.visibility = if (isModeLarge) View.GONE else View.VISIBLE
        viewModeLarge.visibility = if (isModeLarge) View.VISIBLE else View.GONE
    }

    override fun getContentView(): Int = R.layout.activity_change_font_mode
}
