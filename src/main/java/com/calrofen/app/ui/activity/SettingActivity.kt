/*
 * Shows the settings screen, where each row displays a current preference (blood sugar unit,
 * language, night mode, font size) or opens another screen when tapped. The values are read from
 * CommonCacheManager. updateValues copies the cached profile into the userInfo field and refreshes
 * the unit, language and night-mode rows. The unit picker changes userInfo and uploads it through
 * uploadUserInfo, which caches the server's reply before refreshing the rows. A language pick
 * saves the code, broadcasts the recreateActivity action (which this screen also listens for) and
 * recreates the screen. The row views must be assigned in initView before initData, updateValues
 * or any click listener touches them.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.calrofen.app.BaseApplication
import com.calrofen.app.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.activity.ChangeFontModeActivity
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import app.bloodsugar.AppCommonUtil

class SettingActivity : BaseActivity() {

    lateinit var lineUnit: OptionNameValueArrowView
    lateinit var lineLanguage: OptionNameValueArrowView
    lateinit var lineUserInfo: OptionNameValueArrowView
    lateinit var linePassword: OptionNameValueArrowView
    lateinit var lineFontSize: OptionNameValueArrowView
    lateinit var lineNightMode: OptionNameValueArrowView
    /**
     * Profile copied from the cache by updateValues; showUnitPicker and uploadUserInfo read and
     * change it, so it must be set before the unit row is tapped.
     */
    lateinit var userInfo: UserEntity

    override fun getContentView(): Int = R.layout.activity_setting

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.user_fragment_option_name5)
        lineUnit = findViewById(R.id.lineUnit)
        lineLanguage = findViewById(R.id.lineLanguage)
        lineUserInfo = findViewById(R.id.lineUserInfo)
        linePassword = findViewById(R.id.linePassword)
        lineNightMode = findViewById(R.id.lineNightMode)
        lineFontSize = findViewById(R.id.lineFontSize)
    }

    override fun initData() {
        super.initData()
        updateValues()
        // A local copy read from the cache again; it shadows the field and is used only for the
        // google_id check below.
        val userInfo = CommonCacheManager.getUserInfoValue()
        // A non-empty google_id hides the password row (GONE) and passes true to setHideFgx;
        // otherwise the password row stays visible and false is passed.
        lineUserInfo.setHideFgx(!userInfo.google_id.isNullOrEmpty())
        linePassword.visibility =
            if (!userInfo.google_id.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The font row shows only one of two labels, large or normal, chosen by the cached flag.
        if (CommonCacheManager.isAppFontSizeLarge()) {
            lineFontSize.setValue(getString(com.calrofen.common.R.string.change_font_mode_title_large))
        } else {
            lineFontSize.setValue(getString(com.calrofen.common.R.string.change_font_mode_title_normal))
        }
    }

    private fun updateValues() {
        userInfo = CommonCacheManager.getUserInfoValue()
        lineUnit.setValue(CommonUtil.getBloodSugarUnit())
        lineLanguage.setValue(CommonUtil.getAppLanguageName(mContext))
        val dataValue = resources.getStringArray(com.calrofen.common.R.array.dataNightModeType).toList()
        // The stored night-mode type is used directly as an index into dataNightModeType, so it
        // must lie within that array's bounds; type 2 shows the third entry.
        lineNightMode.setValue(dataValue[CommonCacheManager.getAppNightModeType()])
    }

    override fun addAction() {
        super.addAction()
        // Registers for the recreateActivity broadcast, so a language change sent app-wide,
        // including the one from this screen's own picker, recreates this activity.
        mIntentFilter.addAction(CommonConstant.actiton.recreateActivity)
    }

    override fun onBroadcastReceiver(action: String, intent: Intent) {
        super.onBroadcastReceiver(action, intent)
        when (action) {
            CommonConstant.actiton.recreateActivity -> {
                mContext.recreate()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        lineUnit.setOnClickListener{
            showUnitPicker()
        }
        lineLanguage.setOnClickListener {
            showLanguagePicker()
        }
        lineNightMode.setOnClickListener {
            showNightModePicker()
        }
        lineUserInfo.setOnClickListener {
            CommonUtil.startActivity(mContext, UserInfoActivity::class.java)
        }
        linePassword.setOnClickListener {
            CommonUtil.startActivity(mContext, ResetPasswordActivity::class.java)
        }
        lineFontSize.setOnClickListener {
            CommonUtil.startActivity(mContext, ChangeFontModeActivity::class.java)
        }
    }

    fun showUnitPicker(){
        val bloodSugarUnits = listOf("mmol/L", "mg/dL")
        var select = 0
        // The picker opens on index 0 (mmol/L) when checkBloodSugarUnitNormal is true, and on 1
        // (mg/dL) otherwise.
        if (!userInfo.checkBloodSugarUnitNormal()) {
            select = 1
        }
        // The callback stores the chosen index as a string in bs_unit: picking mg/dL stores "1",
        // and uploadUserInfo sends that string as bs_unit. The unit name is used only for the
        // analytics event.
        val pvOptions = OptionsPickerBuilder(mContext) { options1, option2, options3, v ->
            userInfo.bs_unit = options1.toString()

            // 此处返回的是选项的索引，通过索引获取单位字符串
            val selectedUnit = bloodSugarUnits[options1]

            // 记录埋点事件
            CommonAnalytics.logEvent("glucose_unit_switch", "unit" to selectedUnit)

            uploadUserInfo()
        }
        // The builder is passed to showPickerDialog before build() is called; the list and the
        // selection are applied to the built picker afterwards.
        AppCommonUtil.showPickerDialog(pvOptions, mContext)
        val build = pvOptions.build<Any>()
        // Only the first column is used; the second and third columns are null.
        build.setPicker(bloodSugarUnits, null, null)
        build.setSelectOptions(select)
        build.show()
    }

    fun showLanguagePicker(){
        // 从资源中获取语言的显示名称和编码
        val languageNames = resources.getStringArray(com.calrofen.common.R.array.dataLanguageName).toList()
        // Names and codes are matched by position. The picker shows languageNames, but the
        // callback reads languageCodes[options1], so both arrays must have the same order and
        // length.
        val languageCodes = resources.getStringArray(com.calrofen.common.R.array.dataLanguageCode).toList()

        // 获取当前选中的语言编码
        val currentLanguageCode = CommonCacheManager.getAppLanguage(mContext)
        // This is -1 when the cached code is not in the list; the default selection then falls
        // back to 0, the first language.
        val selectedIndex = languageCodes.indexOf(currentLanguageCode)
        // 隐藏键盘
        CommonUtil.hideKeyboard(mContext)
        // 构建并显示选择器
        val pvOptions = OptionsPickerBuilder(mContext) { options1, _, _, _ ->
            // 获取选择的语言编码并保存
            val selectedLanguageName = languageCodes[options1]
            // The value saved below is an entry from languageCodes, so the cache holds a code and
            // not a display name.
            CommonAnalytics.logEvent("language_setting")
            CommonCacheManager.setAppLanguage(selectedLanguageName)
            // 通知 Activity/Fragment 重新加载，确保语言更新
            val intent = Intent(CommonConstant.actiton.recreateActivity)
            // Sent through the application so that any open screen registered for this action
            // recreates itself; this activity also calls recreate directly.
            BaseApplication.instance.sendBroadcast(intent)
            // 重新加载页面
            mContext.recreate()
        }
        // 显示对话框
        AppCommonUtil.showPickerDialog(pvOptions, mContext)
        // 构建选择器对象
        val build = pvOptions.build<Any>()
        // 将语言显示名称列表设置给选择器
        build.setPicker(languageNames, null, null)
        // 设置默认选中项
        build.setSelectOptions(if (selectedIndex < 0) 0 else selectedIndex)
        // 显示选择器
        build.show()
    }

    /**
     * The picker index is the night-mode type itself: it is saved, applied, and then shown again
     * by updateValues through the same array lookup.
     */
    fun showNightModePicker(){
        //夜间模式类型
        val dataNightModeTypeValue = resources.getStringArray(com.calrofen.common.R.array.dataNightModeType).toList()
        //获取当前选中项下标
        val selectedIndex = CommonCacheManager.getAppNightModeType()
        //隐藏键盘
        CommonUtil.hideKeyboard(mContext)
        //初始化选择器
        val pvOptions: OptionsPickerBuilder =
            OptionsPickerBuilder(mContext) { options1: Int, option2: Int, options3: Int, v: View? ->
                //保存选择结果
                CommonCacheManager.setAppNightModeType(options1)
                //设置夜间模式
                CommonUtil.changeAppNightMode(options1)
                //刷新显示
                updateValues()
                //统计
                when (options1) {
                    // Each index 0, 1 and 2 logs its own type label; any other index logs no
                    // analytics event.
                    0 -> {
                        CommonAnalytics.logEvent("dark_theme_switch", "type" to "自动")
                    }
                    1 -> {
                        CommonAnalytics.logEvent("dark_theme_switch", "type" to "浅色模式")
                    }
                    2 -> {
                        CommonAnalytics.logEvent("dark_theme_switch", "type" to "深色模式")
                    }
                }
            }
        //显示对话框
        AppCommonUtil.showPickerDialog(pvOptions, mContext)
        //生成选择器
        val build = pvOptions.build<Any>()
        //初始化数据
        build.setPicker(dataNightModeTypeValue, null, null)
        //设置选中项
        build.setSelectOptions(if (selectedIndex < 0) 0 else selectedIndex)
        //显示选择器
        build.show()
    }

    /**
     * Sends the common params plus only bs_unit. A non-null reply replaces the cached profile and
     * refreshes the rows; a null reply leaves both unchanged. stopLoading runs in either case.
     */
    private fun uploadUserInfo() {
        val commonParams = ApiManagerCommon.getCommonParams()
        commonParams["bs_unit"] = "${userInfo.bs_unit}"
        startLoading()
        // lifecycleScope ties the request to this activity's lifecycle.
        lifecycleScope.launch {
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.updateInfo(commonParams)
            }
            if (result != null) {
                //修改并缓存用户信息
                CommonCacheManager.setUserInfo(result)
                //刷新界面
                this@SettingActivity.updateValues()
            }
            stopLoading()
        }
    }
}
