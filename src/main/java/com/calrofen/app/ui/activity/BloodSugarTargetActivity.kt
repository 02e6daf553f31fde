/*
 * Shows the user's diabetes type and glucose target high and low, and lets the user change either
 * target with a wheel picker. A tap on a row opens showTargetPicker, whose callback writes the
 * chosen value into the cached user info and then calls uploadBloodSugarTarget. The upload reads
 * the targets back from that cache and redraws the rows through refreshLineValues only when the
 * request returns a value. The cache is therefore updated before the server call, whatever its
 * outcome.
 */
package com.calrofen.app.ui.activity

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView

class BloodSugarTargetActivity : BaseActivity() {
    private lateinit var lineType: OptionNameValueArrowView
    private lateinit var lineHigh: OptionNameValueArrowView
    private lateinit var lineLow: OptionNameValueArrowView

    override fun getContentView(): Int {
        return R.layout.activity_blood_sugar_target
    }

    override fun initData() {
        super.initData()
        refreshLineValues()
    }

    override fun initListener() {
        super.initListener()
        lineHigh.setOnClickListener {
            showTargetPicker(true)
        }
        lineLow.setOnClickListener {
            showTargetPicker(false)
        }
    }

    private fun showTargetPicker(high: Boolean) {
        //OptionPicker
        val userInfo = CommonCacheManager.getUserInfoValue()
        val bloodSugar3 = CommonUtil.getBloodSugarValue(3f).toInt()
        val bloodSugar13 = CommonUtil.getBloodSugarValue(13f).toInt()
        // The first wheel column is built from the converted values of 3 and 13. The second column
        // holds the fractional digits.
        val options1Items = CommonUtil.getStringList(bloodSugar3, bloodSugar13, true)
        val options2Items = CommonUtil.getStringList(0, 10)
        val targetValue =
            if (high) {
                userInfo.target_high
            } else {
                userInfo.target_low
            }
        val targetStr = CommonUtil.getBloodSugarValueString(targetValue)
        var option1 = 0
        var option2 = 0
        // A displayed target with a decimal point is split into two wheel indices. For example,
        // "7.5" gives option1 = 7 - 3 = 4 and option2 = 5.
        if (!TextUtils.isEmpty(targetStr) && targetStr.indexOf(".") > 0) {
            val dotIndex = targetStr.indexOf(".")
            // 整数部分减去起始值3得到下标
            option1 = targetStr.substring(0, dotIndex).toInt() - 3
            option2 = targetStr.substring(dotIndex + 1).toInt()
        } else {
            // Without a decimal point, the index is looked up in the first column, and indexOf
            // gives -1 when the text is not in the list.
            option1 = options1Items.indexOf(targetStr)
        }
        // Only the first two positions are used, because the picker is given at most two columns.
        val callback = { options1: Int, options2: Int, options3: Int, v: View? ->
            //返回的分别是三个级别的选中位置
            if (CommonUtil.isBloodSugarUnitNormal()) {
                val pickerValue = options1Items[options1] + "." + options2Items[options2]
                if (high) {
                    userInfo.target_high = CommonUtil.getValueFloatFromString(pickerValue)
                } else {
                    userInfo.target_low = CommonUtil.getValueFloatFromString(pickerValue)
                }
            } else {
                val pickerValue = options1Items[options1]
                if (high) {
                    userInfo.target_high = CommonUtil.getBloodSugarValueMGFromMMOL(pickerValue)
                } else {
                    userInfo.target_low = CommonUtil.getBloodSugarValueMGFromMMOL(pickerValue)
                }
            }
            CommonCacheManager.setUserInfo(userInfo)
            // 上传
            uploadBloodSugarTarget()
        }
        //条件选择器
        val pvOptions: OptionsPickerView<Any> =
            OptionsPickerBuilder(
                mContext,
                callback
            ).let {
                // showPickerDialog configures the builder before build, and let hands the same
                // builder on.
                AppCommonUtil.showPickerDialog(it, mContext)
                it
            }
                .build()
        pvOptions.setNPicker(
            options1Items,
            if (CommonUtil.isBloodSugarUnitNormal()) {
                options2Items
            } else {
                null
            },
            null
        )
        // The wheel opens preset to the current target, using the indices computed above.
        pvOptions.setSelectOptions(option1, option2)
        pvOptions.show()
    }

    private fun refreshLineValues() {
        val userInfo = CommonCacheManager.getUserInfoValue()
        val deviceTypeArray =
            resources.getStringArray(com.calrofen.common.R.array.data_blood_sugar_diabetes_type1).toList()
        // A suffer_type of 0 or 1 both map to index 0, and any other value maps to suffer_type -
        // 1. For example, 2 gives index 1.
        lineType.setValue(
            deviceTypeArray[if (userInfo.suffer_type == 0) 0 else userInfo.suffer_type - 1])
        lineHigh.setValue(CommonUtil.getBloodSugarValueString(userInfo.target_high))
        lineLow.setValue(CommonUtil.getBloodSugarValueString(userInfo.target_low))
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.user_fragment_option_name3)
        lineType = findViewById<OptionNameValueArrowView>(R.id.lineType)
        lineHigh = findViewById<OptionNameValueArrowView>(R.id.lineHigh)
        lineLow = findViewById<OptionNameValueArrowView>(R.id.lineLow)
        // The analytics event is logged each time the view is initialised.
        CommonAnalytics.logEvent("glucose_target_range_setting")
    }


    private fun uploadBloodSugarTarget() {
        val map = ApiManagerCommon.getCommonParams()
        // The values are read back from the cache that the picker callback has just written.
        map["target_high"] = CommonCacheManager.getUserInfoValue().target_high.toString()
        map["target_low"] = CommonCacheManager.getUserInfoValue().target_low.toString()
        startLoading()
        lifecycleScope.launch {
            val value = RetrofitManager.requestKotlin {
                ApiServiceHolder.service
                    .setBloodSugarTarget(map)
            }
            // The rows are redrawn only for a non-null response, and stopLoading runs in either
            // case.
            value?.apply {
                refreshLineValues()
            }
            stopLoading()
        }
    }
}
