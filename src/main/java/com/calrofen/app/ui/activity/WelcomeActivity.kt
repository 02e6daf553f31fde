/*
 * Acts as the launch screen: it initializes the application, makes sure a country code is cached,
 * waits one second, then sends the user to the home or login screen. initData either goes straight
 * to nextOption or first looks up the country code and then calls it. nextOption checks the cached
 * token and, if one exists, getUserInfo refreshes the profile before choosing the destination.
 * Every path that reaches a destination finishes this activity, so it does not stay in the back
 * stack.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.BaseApplication
import com.calrofen.app.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.CountryCodeUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_welcome;
    }

    override fun initStatusBar() {
        hideStateBarNavigationAll();
    }

    override fun initData() {
        super.initData()
        BaseApplication.instance.init();
        // A cached code skips the lookup. Otherwise the callback calls nextOption even when the
        // lookup returns null, so a failed lookup never stops the user from moving on.
        if (CommonCacheManager.getAppCountryCode().isNotEmpty()) {
            nextOption();
        } else {
            CountryCodeUtil.getUserCountryCode(lifecycleScope) {
                if (it != null) {
                    AppLogUtil.printMessage(
                        "定位到的国家编码是：$it",
                        false
                    )
                    CommonCacheManager.setAppCountryCode(it);
                }
                nextOption();
            }
        }
    }

    override fun initView() {
        super.initView()
        // This flag is set when the launch only brought an existing task forward, so this extra
        // instance closes instead of repeating the startup flow.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return;
        } else {
            hideTitleLayout();
        }
    }

    fun nextOption() {
        lifecycleScope.launch {
            delay(1000L)
            // An empty token means the user has never logged in or has logged out, so there is no
            // profile to fetch.
            if (CommonCacheManager.getAppToken().isNotEmpty()) {
                getUserInfo()
            } else {
                CommonUtil.startActivity(mContext, LoginActivity::class.java);
                finish()
            }
        }
    }

    private fun getUserInfo() {
        lifecycleScope.launch {
            val entity = RetrofitManager.requestKotlin {
                return@requestKotlin ApiServiceHolder.service.getUserInfo(ApiManagerCommon.getCommonParams())
            }
            // A failed request (null) leaves the previously cached profile in place, and the check
            // below reads the cache in both cases.
            if (entity != null) {
                CommonCacheManager.setUserInfo(entity)
            }
            if (CommonCacheManager.getUserInfoValue().checkUserInfoRefine()) {
                CommonUtil.startActivity(mContext, HomeActivity::class.java);
            } else {
                // An incomplete profile is replaced with a blank entity so that no other screen
                // sees partial user data.
                CommonCacheManager.setUserInfo(UserEntity())
                CommonUtil.startActivity(mContext, LoginActivity::class.java);
            }
            finish()
        }
    }
}
