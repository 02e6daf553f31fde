/*
 * Collects an email address to start account creation, or creates the account from a Google
 * sign-in instead. The email path checks that the address is non-empty and well formed, asks the
 * server to send a code, and on a non-null reply opens VerifyCodeActivity with the email and the
 * user code type. The Google path runs through GoogleSignInHelper, which gets its result via
 * onActivityResult, then fetches a fresh Firebase ID token and posts it with the user's uid and
 * email to create the account. Both network calls run in lifecycleScope between startLoading and
 * stopLoading.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GoogleSignInHelper
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import kotlinx.coroutines.launch

/**
 * 创建用户发送验证码
 */
class CreateUserSendCodeActivity : BaseActivity() {

    private lateinit var edtEmail: InputEditSingleLineView
    private lateinit var tvConfirm: TextView
    private lateinit var googleSignInHelper: GoogleSignInHelper

    override fun getBackgroundColor(): Int = R.color.bg_activity_white

    override fun getContentView(): Int = R.layout.activity_create_user_send_code

    /**
     * Uses edtEmail and tvConfirm, so initView must have assigned them first; otherwise the
     * lateinit access throws.
     */
    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.imgGoogle).setOnClickListener(View.OnClickListener { view: View? ->
            this.onGoogleButtonClick(
                view
            )
        })
        // The selected state follows the completed value, separately from the background that the
        // watcher below sets, so the two can briefly disagree.
        edtEmail!!.setOnCompleteListener { value: String ->
            this.updateConfirmSelected(
                value
            )
        }
        tvConfirm!!.setOnClickListener(View.OnClickListener { view: View? ->
            this.onConfirmClick(
                view
            )
        })
        edtEmail!!.getEditView().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Reads the view's current value rather than the editable and swaps the background on
            // every edit, so an emptied field shows the unselected drawable at once.
            override fun afterTextChanged(editable: Editable?) {
                if (edtEmail!!.getValue()!!.length > 0) {
                    tvConfirm!!.setBackgroundResource(R.drawable.bg_btn_state_select_32)
                } else {
                    tvConfirm!!.setBackgroundResource(R.drawable.bg_btn_state_unselect_32)
                }
            }
        })
    }

    override fun initView() {
        super.initView()
        BaseApplication.instance.addActivity(this)
        this.edtEmail = findViewById(R.id.edtEmail)
        this.tvConfirm = findViewById(R.id.tvConfirm)
        // The helper must exist before onActivityResult or onGoogleButtonClick run, since both
        // dereference it.
        this.initGoogle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so the helper can pick out its own sign-in request and fire the
        // callbacks given in initGoogle.
        googleSignInHelper!!.handleActivityResult(requestCode, resultCode, data)
    }

    private fun initGoogle() {
        // The three lambdas route to handleGoogleUser, noOp and onGoogleLoginFailure; the second
        // outcome is deliberately ignored.
        this.googleSignInHelper = GoogleSignInHelper(
            this,
            { this.handleGoogleUser(it) },
            { this.noOp() },
            { this.onGoogleLoginFailure(it) })
    }

    private fun handleGoogleUser(user: FirebaseUser) {
        requestIdToken(user)
    }

    private fun requestIdToken(user: FirebaseUser?) {
        if (user != null) {
            // Passing true forces Firebase to refresh the ID token instead of reusing a cached
            // one; a null user ends the flow silently, with no toast.
            user.getIdToken(true).addOnCompleteListener { task ->
                handleGoogleTokenResult(user, task)
            }
        }
    }

    private fun handleGoogleTokenResult(user: FirebaseUser, task: Task<GetTokenResult>) {
        if (task.isSuccessful) {
            // A missing result or token ends up empty and is rejected with the same toast as a
            // failed task.
            val token = task.result?.token.orEmpty()
            if (token.isEmpty()) {
                ToastUtil.showToast(R.string.hint_message_google_check_fail)
                return
            }
            // The common params are extended with the Google identity and the cached country; a
            // null user.email is sent as an empty value.
            val parameters =
                ApiManagerCommon.getCommonParams()
            parameters["email"] = user.email.orEmpty()
            parameters["third_id"] = user.uid
            parameters["country_code"] = CommonCacheManager.getAppCountryCode()
            parameters["country_name"] = CommonCacheManager.getAppCountryName()
            parameters["third_token"] = token
            lifecycleScope.launch {
                this@CreateUserSendCodeActivity.startLoading()
                val result = RetrofitManager.requestKotlin {
                    ApiServiceHolder.service.createGoogleAccount(
                        parameters
                    )
                }
                // Only a non-null result stores the user, opens CreateUserSetBaseActivity and
                // reports login success; otherwise the screen just stops loading.
                result?.let {
                    CommonCacheManager.setUserInfo(it)
                    CommonUtil.startActivity(
                        mContext,
                        CreateUserSetBaseActivity::class.java
                    )
                    BaseApplication.instance.onLoginSuccess()
                }

                this@CreateUserSendCodeActivity.stopLoading()
            }
        } else {
            ToastUtil.showToast(R.string.hint_message_google_check_fail)
        }
    }

    private fun noOp() {
    }

    private fun onGoogleLoginFailure(exception: Exception) {
        showGoogleLoginError(exception)
    }

    private fun showGoogleLoginError(exception: Exception) {
        ToastUtil.showToast(R.string.hint_message_google_login_fail)
        AppLogUtil.printMessage(
            "谷歌账号登录失败：${exception.localizedMessage}"
        )
    }

    private fun onGoogleButtonClick(view: View?) {
        googleSignInHelper!!.signInWithGoogle("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
    }

    private fun updateConfirmSelected(value: String) {
        tvConfirm!!.setSelected(value.length > 0)
    }

    private fun onConfirmClick(view: View?) {
        // This is only a blank check; submitEmail validates the address format.
        if (edtEmail!!.getValue()!!.length > 0) {
            submitEmail()
        }
    }

    private fun submitEmail() {
        val email = edtEmail!!.getValue()
        if (!CommonUtil.isEmailValid(email)) {
            ToastUtil.showToast(R.string.hint_message_email_error)
            return
        }
        lifecycleScope.launch {
            val parameters =
                ApiManagerCommon.getCommonParams()
            parameters["email"] = email
            // Marks the code as one for creating a user, matching the type passed on to
            // VerifyCodeActivity.
            parameters["from"] = CommonConstant.codeType.typeUser.toString()
            this@CreateUserSendCodeActivity.startLoading()
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.sendEmailCode(
                    parameters
                )
            }
            // The verify screen opens only when the send request returns a result; stopLoading
            // runs in either case.
            if (result != null) {
                this@CreateUserSendCodeActivity.openVerifyCode(email)
            }

            this@CreateUserSendCodeActivity.stopLoading()
        }
    }

    /**
     * VerifyCodeActivity reads the email and code type under the keys "email" and "type", so both
     * names must stay in step with it.
     */
    private fun openVerifyCode(email: String?) {
        CommonUtil.startActivity(
            mContext,
            Intent(mContext, VerifyCodeActivity::class.java)
                .putExtra("email", email)
                .putExtra("type", CommonConstant.codeType.typeUser)
        )
    }
}
