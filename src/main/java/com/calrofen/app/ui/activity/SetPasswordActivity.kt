/*
 * Collects a new password twice, checks its format and that both entries match, then either resets
 * a forgotten password or creates an email account. The email and verification code come from the
 * previous screen as intent extras. initView binds the views and registers this activity with
 * BaseApplication, initData reads the extras, and initListener wires the inputs and the confirm
 * button. submit picks the request by type, and only a non-null response moves the user on.
 */
package com.calrofen.app.ui.activity

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

/**
 * 设置密码
 */
class SetPasswordActivity : BaseActivity() {
    private var type: Int = 0
    private lateinit var confirmView: TextView  // 确认按钮
    private lateinit var password1Input: InputEditSingleLineView    // 密码
    private lateinit var password2Input: InputEditSingleLineView    // 确认密码
    private var email = ""
    private var verifyCode = ""
    private var password = ""   // 第一个输入框的值
    private var rePassword = ""  // 第二个输入框的值

    override fun initView() {
        super.initView()
        BaseApplication.instance.addActivity(this)
        confirmView = findViewById(R.id.tvConfirm)
        password1Input = findViewById(R.id.edtPassword1)
        password2Input = findViewById(R.id.edtPassword2)
    }

    override fun initData() {
        super.initData()
        // Missing extras become empty strings and are sent to the server as they are.
        email = intent.getStringExtra("email") ?: ""
        verifyCode = intent.getStringExtra("verify_code") ?: ""
        // Without a "type" extra the screen falls back to the forgot-password flow.
        type = intent.getIntExtra("type", CommonConstant.codeType.typePassword)
    }

    override fun initListener() {
        super.initListener()
        confirmView.setOnClickListener { submit() }
        password1Input.setOnCompleteListener {
            // The selected state is only a visual hint; a click calls submit whether or not it is
            // set.
            confirmView.isSelected =
                password1Input.getValue().isNotEmpty() && password2Input.getValue().isNotEmpty()
        }
        password2Input.setOnCompleteListener {
            confirmView.isSelected =
                password1Input.getValue().isNotEmpty() && password2Input.getValue().isNotEmpty()
        }
    }

    /**
     * 提交设置
     */
    private fun submit() {
        // The inputs are copied into fields because createUser and forgotPassword read password
        // and rePassword from there.
        password = password1Input.getValue()
        rePassword = password2Input.getValue()
        // Both entries are format-checked before they are compared, so a bad format is reported
        // ahead of a mismatch.
        if (!CommonUtil.isPasswordValid(password)
            || !CommonUtil.isPasswordValid(rePassword)
        ) {
            ToastUtil.showToast(R.string.hint_message_password_error)     // 密码格式错误
            return
        }
        if (password != rePassword) {
            ToastUtil.showToast(R.string.hint_message_password_not_match)  // 两次输入的密码不一致
            return
        }
        // Any type other than typePassword leads to account creation.
        if (type == CommonConstant.codeType.typePassword) {
            forgotPassword()
        } else {
            createUser()
        }
    }

    private fun createUser() {
        val params = ApiManagerCommon.getCommonParams().apply {
            put("email", email)
            put("password", password)
            put("re_password", rePassword)
            put("verify_code", verifyCode)
            // Country code and name come from the cache and are sent only when creating an
            // account.
            put("country_code", CommonCacheManager.getAppCountryCode())
            put("country_name", CommonCacheManager.getAppCountryName())
        }
        lifecycleScope.launch {
            startLoading()
            // A null result from requestKotlin skips navigation, leaving the user on this screen.
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.createEmailAccount(params)
            }?.let {
                // The returned user info is cached before moving on to CreateUserSetBaseActivity.
                CommonCacheManager.setUserInfo(it)
                CommonUtil.startActivity(
                    mContext,
                    CreateUserSetBaseActivity::class.java
                )
                BaseApplication.instance.finishActivities()
            }
            // Reached once requestKotlin returns, whether or not a result came back.
            stopLoading()
        }
    }

    private fun forgotPassword() {
        val params = ApiManagerCommon.getCommonParams().apply {
            put("email", email)
            put("password", password)
            put("re_password", rePassword)
            put("verify_code", verifyCode)
        }
        lifecycleScope.launch {
            startLoading()
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.foundPassword(params)
            }?.let {
                BaseApplication.instance.finishActivities()
                CommonUtil.startActivity(
                    mContext,
                    LoginActivity::class.java
                )
            }
            stopLoading()
        }
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return R.layout.activity_set_password
    }
}
