/*
 * Lets the user choose how blood sugar is displayed, showing the cached target range in both mg/dL
 * and mmol/L, then sends the profile fields carried in the launching intent together with the
 * chosen unit to the server. initView binds the views, initData fills the texts and reads the
 * cached unit, and the option listeners flip isSelect and restyle both options. On a successful
 * save the returned user is cached, the home screen opens and the login-flow screens are closed.
 */
package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.CustomTextView
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class SetBloodSugarUnitActivity : BaseActivity() {
    
    private lateinit var tvValue1: TextView
    private lateinit var tvValue2: TextView
    private lateinit var tvTitle1: CustomTextView
    private lateinit var tvTitle2: CustomTextView
    private lateinit var lineSelect1: View
    private lateinit var lineSelect2: View
    /**
     * True means the mmol/L option (second) is chosen, false means mg/dL; it maps to bs_unit "0"
     * and "1" respectively.
     */
    private var isSelect: Boolean = false

    override fun getContentView() = R.layout.activity_set_blood_sugar_unit

    override fun getBackgroundColor() = R.color.bg_activity_white

    override fun initView() {
        super.initView()
        
        tvValue1 = findViewById(R.id.tvValue1)
        tvValue2 = findViewById(R.id.tvValue2)
        tvTitle1 = findViewById(R.id.tvTitle1)
        tvTitle2 = findViewById(R.id.tvTitle2)
        lineSelect1 = findViewById(R.id.lineSelect1)
        lineSelect2 = findViewById(R.id.lineSelect2)
        
        // Registers this screen so that finishLoginActivity after a successful save closes it
        // along with the other login-flow screens.
        BaseApplication.instance.addLoginActivity(this)
    }

    override fun initData() {
        super.initData()
        val userInfoValue = CommonCacheManager.getUserInfoValue()
        val tempRange1 = userInfoValue.target_low
        val tempRange2 = userInfoValue.target_high
        // Targets are stored in mmol/L and multiplied by 18 for mg/dL, with toInt truncating, e.g.
        // 3.9 becomes 70 and 10.0 becomes 180.
        tvValue1.text = "${(tempRange1 * 18).toInt()} - ${(tempRange2 * 18).toInt()} mg/dL"
        tvValue2.text = "${tempRange1} - ${tempRange2} mmol/L"
        
        // A cached unit of "0" preselects mmol/L; any other value, including empty, preselects
        // mg/dL.
        isSelect = CommonCacheManager.getAppCountryUnit().equals("0")
        
        setSelectStatus()
    }

    override fun initListener() {
        super.initListener()
        
        lineSelect1.setOnClickListener {
            isSelect = false
            setSelectStatus()
        }
        
        lineSelect2.setOnClickListener {
            isSelect = true
            setSelectStatus()
        }
        
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            uploadUserInfo()
        }
    }

    /**
     * Resets both options to gray first so that only the one picked by isSelect ends up
     * highlighted, whatever the previous state was.
     */
    private fun setSelectStatus() {
        lineSelect1.setBackgroundResource(R.drawable.bg_gray_blood_sugar)
        lineSelect2.setBackgroundResource(R.drawable.bg_gray_blood_sugar)
        
        tvValue1.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black_light))
        tvValue2.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black_light))
        tvTitle1.setTextColorRes(R.color.tv_black)
        tvTitle2.setTextColorRes(R.color.tv_black)
        
        if (isSelect) {
            lineSelect2.setBackgroundResource(R.drawable.bg_btn_green_light_solid_24)
            tvValue2.setTextColor(ContextCompat.getColor(mContext, R.color.tv_homeColor))
            tvTitle2.setTextColorRes(R.color.tv_homeColor)
        } else {
            lineSelect1.setBackgroundResource(R.drawable.bg_btn_green_light_solid_24)
            tvValue1.setTextColor(ContextCompat.getColor(mContext, R.color.tv_homeColor))
            tvTitle1.setTextColorRes(R.color.tv_homeColor)
        }
    }

    private fun uploadUserInfo() {
        // 修改用户信息
        val params = ApiManagerCommon.getCommonParams()
        // 昵称
        params["nickname"] = intent.getStringExtra("nickname") ?: ""
        params["first_name"] = intent.getStringExtra("firstName") ?: ""
        params["last_name"] = intent.getStringExtra("lastName") ?: ""
        // 性别
        params["sex"] = intent.getStringExtra("sex") ?: ""
        // 生日
        params["birthday"] = intent.getStringExtra("birthday") ?: ""
        //身高
        params["height"] = intent.getStringExtra("height") ?: ""
        // 体重
        params["weight"] = intent.getStringExtra("weight") ?: ""
        // 糖尿病类型
        params["suffer_type"] = intent.getStringExtra("suffer_type") ?: ""
        // 糖尿病时间
        intent.getStringExtra("suffer_time")?.let {
            // Unlike the other fields, which fall back to an empty string, suffer_time is omitted
            // from the request when the intent lacks it.
            params["suffer_time"] = it
        }
        // 单位
        params["bs_unit"] = if (isSelect) "0" else "1"
        
        // The loading indicator is stopped once the request returns, whether or not it produced an
        // entity.
        startLoading()
        lifecycleScope.launch {
            val entity = RetrofitManager.requestKotlin<UserEntity> {
                ApiServiceHolder.service.updateInfo(params)
            }
            
            stopLoading()
            // A null entity leaves the user on this screen with nothing cached, so they can
            // confirm again.
            entity?.let {
                // The server's returned user replaces the cache before the home screen opens, so
                // later screens read the new unit.
                CommonCacheManager.setUserInfo(it)
                CommonUtil.startActivity(mContext, HomeActivity::class.java)
                BaseApplication.instance.finishLoginActivity()
                CommonUtil.sendBroadcast(CommonConstant.actiton.closeLoginActivity)
            }
        }
    }
}
