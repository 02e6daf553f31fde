/*
 * Runs the sign-in screen, with email/password login and Google login, and routes a signed-in user
 * onward. Email/password pass format checks first. Both methods then need the user to agree in
 * UserPrivacyDialog before loginEmail or GoogleSignInHelper runs. Each successful response goes
 * through onLoginSuccess, which caches the user and opens HomeActivity or the profile setup
 * screen. Each resume clears the cached user, refreshes the country list and may switch the API
 * base URL. A closeLoginActivity broadcast finishes the screen from elsewhere.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.R
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R as CommonR
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.UserPrivacyDialog
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.EditTextUtil
import com.calrofen.common.util.GoogleSignInHelper
import com.calrofen.common.util.ToastUtil
import com.calrofen.common.view.TextWithIconView
import com.calrofen.retrofit.RetrofitManager
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    private lateinit var tvForgotPassword: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvManufacturer: TextView
    private lateinit var imgGoogle: ImageView
    private lateinit var edtEmail: InputEditSingleLineView
    private lateinit var edtPassword: InputEditSingleLineView
    private lateinit var tvCountry: TextWithIconView
    private lateinit var tvMessageBottom: TextView


    override fun addAction() {
        super.addAction()
        // Registering the action here is what lets onBroadcastReceiver see closeLoginActivity;
        // without it, screens opened from this one could not close it.
        mIntentFilter.addAction(CommonConstant.actiton.closeLoginActivity)
    }

    override fun getContentView(): Int {
        return R.layout.activity_login
    }

    override fun getBackgroundColor(): Int {
        return CommonR.color.bg_activity_white
    }

    override fun initView() {
        super.initView()
        hideTitleLayout()
        tvForgotPassword = findViewById(R.id.tvForgotPassword)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvManufacturer = findViewById(R.id.tvManufacturer)
        imgGoogle = findViewById(R.id.imgGoogle)
        edtEmail = findViewById(R.id.edtEmail)
        edtPassword = findViewById(R.id.edtPassword)
        tvCountry = findViewById(R.id.tvCountry)
        tvMessageBottom = findViewById(R.id.tvMessageBottom)

        // Posted so it runs after the view is attached. The full text is start + space + end, and
        // only the end part gets homeColor and the click action that opens
        // CreateUserCountryActivity.
        tvMessageBottom.post {
            val startColorString = getString(CommonR.string.login_message2_start)
            val endColorString = getString(CommonR.string.login_message2_end)
            CommonUtil.setTextDifferentColor(
                tvMessageBottom,
                startColorString + " " + endColorString,
                endColorString,
                ContextCompat.getColor(mContext, CommonR.color.homeColor)
            ) {
                CommonUtil.startActivity<CreateUserCountryActivity>(mContext)
            }
        }

        // Both fields get the same EditTextUtil filter, so getValue later reads text that already
        // passed it.
        EditTextUtil.prohibitedStartInputSpaceAndEmoji(edtEmail.getEditView())
        EditTextUtil.prohibitedStartInputSpaceAndEmoji(edtPassword.getEditView())
    }


    override fun initData() {
        super.initData()
        // This is the only place googleSignInHelper is assigned, so the dialog confirm,
        // loginGoogle and onActivityResult all rely on initData having run.
        initGoogle()
    }

    override fun initListener() {
        super.initListener()
        edtEmail.setOnCompleteListener {
            // Only the selected look of tvConfirm follows from this; its click handler calls
            // validateAndLogin whatever the state.
            updateConfirmState()
        }
        edtPassword.setOnCompleteListener {
            updateConfirmState()
        }
        imgGoogle.setOnClickListener {
            showPrivacyDialog(true)
        }
        tvConfirm.setOnClickListener {
            validateAndLogin()
        }
        tvForgotPassword.setOnClickListener {
            CommonUtil.startActivity<SendCodePasswordActivity>(mContext)
        }
        tvCountry.setOnClickListener {
            CommonUtil.startActivity<SelectCountryActivity>(mContext)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume replaces the cached user with an empty UserEntity, so returning to this
        // screen drops any earlier session data.
        CommonCacheManager.setUserInfo(UserEntity())
        tvManufacturer.text =
            CommonUtil.getAppManufacturerName("Example Brand")
        val countryName = CommonCacheManager.getAppCountryName()
        // An empty cached name leaves the current label; getCountryList may still set it once the
        // request finishes.
        if (countryName.isNotEmpty()) {
            tvCountry.setText(countryName)
        }
        getCountryList()
    }

    /**
     * Selected only when both fields are non-empty, e.g. email filled and password blank gives
     * false.
     */
    private fun updateConfirmState() {
        tvConfirm.isSelected =
            edtEmail.getValue().isNotEmpty() && edtPassword.getValue().isNotEmpty()
    }

    override fun onBroadcastReceiver(action: String, intent: Intent) {
        super.onBroadcastReceiver(action, intent)
        if (action == CommonConstant.actiton.closeLoginActivity) {
            finish()
        }
    }

    /**
     * Null response and empty list both end the coroutine without touching the cache.
     */
    private fun getCountryList() {
        lifecycleScope.launch {
            val list: List<CountryInfoEntity> = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getCountryList(
                    ApiManagerCommon.getCommonParams()
                )
            } ?: return@launch
            if (list.isNullOrEmpty()) {
                return@launch
            }
            val appSelectCountryCode = CommonCacheManager.getAppCountryCode()
            // Codes compare case-insensitively, e.g. cached "de" matches entry "DE". Each match
            // rewrites the country info and base URL, so with duplicates the last match wins.
            list.forEach {
                if (it.code.uppercase() == appSelectCountryCode.uppercase()) {
                    CommonCacheManager.updateAppCountryInfo(it)
                    ApiManagerCommon.updateBaseUrl()
                }
            }
            // When no entry matched and no base URL was cached before, the first list entry
            // becomes the country. The label is then set from whatever the cache now holds.
            if (CommonCacheManager.getAppBaseUrl().isEmpty()) {
                CommonCacheManager.updateAppCountryInfo(list.get(0))
                ApiManagerCommon.updateBaseUrl()
            }
            tvCountry.setText(CommonCacheManager.getAppCountryName())
        }
    }


    /**
     * Set in initGoogle, not at construction, so reading it before initData throws.
     */
    private lateinit var googleSignInHelper: GoogleSignInHelper
    private fun initGoogle() {
        // The second callback is an empty lambda, so that outcome does nothing here; success goes
        // to loginGoogle and failure to onGoogleLoginFailed.
        googleSignInHelper = GoogleSignInHelper(
            this,
            { user -> loginGoogle(user) },
            { },
            { exception -> onGoogleLoginFailed(exception) }
        )
    }

    private fun onGoogleLoginFailed(exception: java.lang.Exception) {
        ToastUtil.showToast(CommonR.string.hint_message_google_login_fail)
        // The toast uses a string resource, while this log line adds the exception's localized
        // message for debugging.
        AppLogUtil.printMessage("谷歌账号登录失败：" + exception.localizedMessage)
    }

    fun validateAndLogin() {
        // Email is checked before password, so at most one toast shows, and the privacy dialog
        // opens only if both checks pass.
        if (!CommonUtil.isEmailValid(edtEmail.getValue())) {
            ToastUtil.showToast(CommonR.string.hint_message_email_error)
            return
        }
        if (!CommonUtil.isPasswordValid(edtPassword.getValue())) {
            ToastUtil.showToast(CommonR.string.hint_message_password_error)
            return
        }
        showPrivacyDialog(false)
    }

    fun onLoginSuccess(it: UserEntity?) {
        // A null user does nothing. After refined info the screen finishes on the way to
        // HomeActivity; otherwise it stays in the back stack behind CreateUserSetBaseActivity.
        it?.let {
            CommonCacheManager.setUserInfo(it)
            if (it.checkUserInfoRefine()) {
                CommonUtil.startActivity<HomeActivity>(mContext)
                finish()
            } else {
                CommonUtil.startActivity<CreateUserSetBaseActivity>(mContext)
            }
        }
    }

    fun loginEmail() {
        // The values are read before launch, so the request uses the text as it was when the
        // dialog was confirmed.
        val email = edtEmail.getValue()
        val password = edtPassword.getValue()
        lifecycleScope.launch {
            startLoading()
            val params = ApiManagerCommon.getCommonParams()
            params.put("email", email)
            params.put("password", password)
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.loginEmail(params)
            }
            result?.let {
                onLoginSuccess(it)
            }
            // Reached after requestKotlin returns, whether it gave a user or null, so the loading
            // state clears in both cases.
            stopLoading()
        }
    }

    fun loginGoogle(firebaseUser: FirebaseUser?) {
        // getIdToken(true) asks Firebase for a fresh ID token, not a cached one. The listener runs
        // later, after this method has returned.
        firebaseUser?.let { user ->
            user.getIdToken(true).addOnCompleteListener { tokenTask ->
                if (tokenTask.isSuccessful) {
                    val result = tokenTask.result
                    val token = result?.getToken() ?: ""
                    // A successful task with a blank token is treated like a failed one and shows
                    // the same toast.
                    if (token.isEmpty()) {
                        ToastUtil.showToast(CommonR.string.hint_message_google_check_fail)
                        return@addOnCompleteListener
                    }
                    // Loading starts in the listener before the coroutine, and stopLoading at the
                    // end of the coroutine closes it.
                    startLoading()
                    AppLogUtil.printMessage("email: ${user.email} third_id: ${user.uid}")

                    lifecycleScope.launch {
                        val params = ApiManagerCommon.getCommonParams()
                        params.put("email", user.email ?: "")
                        params.put("third_id", user.uid)
                        params.put("third_token", token)
                        val result = RetrofitManager.requestKotlin {
                            ApiServiceHolder.service.loginGoogle(params)
                        }
                        result?.let {
                            onLoginSuccess(it)
                        }
                        stopLoading()
                    }
                    // Returns so that the failure toast below shows only when the token task
                    // failed.
                    return@addOnCompleteListener
                }
                ToastUtil.showToast(CommonR.string.hint_message_google_check_fail)

            }
        }
        // Runs on every call, null user included, right after the token request is registered; it
        // does not wait for the listener.
        googleSignInHelper.signOutWithGoogle()
    }

    fun showPrivacyDialog(isGoogle: Boolean) {
        // A new dialog is built on each call. The isGoogle flag captured here decides which login
        // its confirm starts.
        UserPrivacyDialog(mContext).apply {
            confirm = getString(CommonR.string.common_agree)
            userPrivacyNotice = CommonCacheManager.getUserPrivacyNotice()
            userTermsOfUse = CommonCacheManager.getUserTermsOfUse()
            onSelectListener = object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    if (isGoogle) {
                        googleSignInHelper.signInWithGoogle("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com") //这里区分 谷歌 和 邮箱登录
                    } else {
                        loginEmail()
                    }
                }
            }
            show()
        }
    }

    // 在Activity/Fragment中处理回调
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded without filtering requestCode, so the helper must tell its own
        // sign-in result apart.
        googleSignInHelper.handleActivityResult(requestCode, resultCode, data)
    }
}
