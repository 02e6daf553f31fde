/*
 * Lets the user pick a country and tick a check box before continuing to CreateUserWebActivity.
 * The chosen country name is read from CommonCacheManager on each onResume after
 * SelectCountryActivity has been used. Meanwhile initData asks CountryCodeUtil for the user's
 * country code in the background and stores it. On confirm, when that code has arrived and differs
 * from the cached app country code, a warning dialog is shown, and its confirm button still
 * continues to the account page.
 */
package com.calrofen.app.ui.activity

import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.calrofen.app.BaseApplication
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.ui.view.LineValueArrowSelectView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.CountryCodeUtil
import com.calrofen.common.util.ToastUtil

/**
 * 创建账户前选择国家
 */
class CreateUserCountryActivity : BaseActivity() {

    private lateinit var imgCheck: ImageView
    private lateinit var tvConfirm: TextView
    private lateinit var tvHintMessage: TextView
    private lateinit var lineCountry: LineValueArrowSelectView
    /**
     * Becomes true in onResume once a non-empty country name is cached, and is never set back to
     * false.
     */
    private var countrySelected = false
    /**
     * Stays empty until the CountryCodeUtil callback delivers a non-null code.
     */
    private var countryCode = ""

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return R.layout.activity_create_user_country
    }

    override fun initData() {
        super.initData()
        loadUserCountry()
    }

    override fun initView() {
        super.initView()
        BaseApplication.instance.addActivity(this)
        imgCheck = findViewById(R.id.imgCheck)
        tvConfirm = findViewById(R.id.tvConfirm)
        lineCountry = findViewById(R.id.lineCountry)
        tvHintMessage = findViewById(R.id.tvHintMessage)

    }

    override fun initListener() {
        super.initListener()
        lineCountry.setOnClickListener {
            CommonUtil.startActivity(mContext, SelectCountryActivity::class.java)
        }
        tvConfirm.setOnClickListener {
            confirmSelection()
        }
        // The check box can be toggled only after a country is chosen; the confirm button's
        // background follows its selected state.
        imgCheck.setOnClickListener {
            if (!countrySelected) {
                ToastUtil.showToast(R.string.hint_message_please_select_country)
                return@setOnClickListener
            }
            imgCheck.isSelected = !imgCheck.isSelected
            if (imgCheck.isSelected) {
                tvConfirm.setBackgroundResource(R.drawable.bg_btn_state_select_32)
            } else {
                tvConfirm.setBackgroundResource(R.drawable.bg_btn_state_unselect_32)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val countryName = CommonCacheManager.getAppCountryName()
        if (countryName.isNotEmpty()) {
            lineCountry.value = countryName
            countrySelected = true
        }
    }

    /**
     * Does nothing unless a country is chosen and the check box is selected.
     */
    private fun confirmSelection() {
        if (countrySelected) {
            if (imgCheck.isSelected) {
                // While countryCode still holds its initial value, no comparison is made and the
                // flow continues without a warning.
                if (countryCode.isNotEmpty() && CommonCacheManager.getAppCountryCode() != countryCode) {
                    showMismatchWarning()
                } else {
                    CommonUtil.startActivity(mContext, CreateUserWebActivity::class.java)
                }
            }
        }
    }

    /**
     * 获取用户的国家代码
     */
    private fun loadUserCountry() {
        // The callback can arrive after the user taps confirm; until it does, countryCode is empty
        // and no mismatch warning is shown.
        CountryCodeUtil.getUserCountryCode(lifecycleScope) { result ->
            setCountryCode(result)
        }
    }

    private fun setCountryCode(result: String?) {
        // A null result keeps the earlier value, so an earlier code is not cleared.
        if (null != result) {
            countryCode = result
        }
    }

    /**
     * 提示所选国家有错误，并且跳转到创建账户页面
     */
    private fun showMismatchWarning() {
        val dialog = CommDialog(mContext)
        dialog.setTitle(getString(R.string.common_warning))
        dialog.setTitleColor(R.color.tv_red)
        dialog.setMessage(getString(R.string.hint_message_country_normal_does_not_match_selection))
        dialog.setOnSelectListener(object : OnSelectListener {

            // Confirming the warning still opens CreateUserWebActivity, so a mismatch does not
            // block account creation.
            override fun onConfirm() {
                super.onConfirm()
                CommonUtil.startActivity(mContext, CreateUserWebActivity::class.java)
            }
        })
        dialog.show()
    }

}
