/*
 * Runs an email code check: initView finds the views and starts a 60-second resend countdown, and
 * initData reads the email and type from the intent and shows a masked email. initData writes to
 * tvHintMessage, so initView must run first or the lateinit field throws. Code entry sets
 * tvConfirm's selected state, and verifyCode checks that state before sending. A non-null verify
 * result opens SetPasswordActivity. canResend is set true only when the countdown finishes, and a
 * resend is allowed only then.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditVerificationCodeView
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

class VerifyCodeActivity : BaseActivity() {

    private var countDownTimer: CountDownTimer? = null
    /**
     * Falls back to CommonConstant.codeType.typePassword when the intent has no "type". It is sent
     * as the "from" parameter and passed on to the next screen.
     */
    private var type = 0
    private lateinit var tvConfirm: TextView
    private lateinit var tvHintMessage: TextView
    private lateinit var tvCountDownTimer: TextView
    private lateinit var lineCode: InputEditVerificationCodeView
    /**
     * Stays false while a countdown runs, so taps on tvCountDownTimer are ignored until onFinish
     * sets it.
     */
    private var canResend = false
    private var email = ""

    override fun getContentView(): Int = R.layout.activity_verify_code

    override fun getBackgroundColor(): Int = R.color.bg_activity_white

    override fun initData() {
        super.initData()
        email = intent.getStringExtra("email") ?: ""
        type = intent.getIntExtra("type", CommonConstant.codeType.typePassword)
        // Emails of three characters or fewer are not masked, and the hint text keeps its layout
        // default.
        if (email.isNotEmpty() && email.length > 3) {
            val maskedEmail = CommonUtil.hideEmailWithPlaceholder(email)
            val hintText =
                "${getString(R.string.receive_verification_code_message1)} $maskedEmail"
            CommonUtil.setTextDifferentColor(
                tvHintMessage,
                hintText,
                maskedEmail,
                ContextCompat.getColor(mContext, R.color.tv_black)
            ) { }
        }
    }

    override fun initListener() {
        super.initListener()
        lineCode.setOnCompleteListener {
            updateConfirmState(it)
        }
        tvConfirm.setOnClickListener {
            verifyCode()
        }
        tvCountDownTimer.setOnClickListener {
            sendEmailCode()
        }
    }

    override fun initView() {
        super.initView()
        BaseApplication.instance.addActivity(this)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvHintMessage = findViewById(R.id.tvHintMessage)
        tvCountDownTimer = findViewById(R.id.tvCountDownTimer)
        lineCode = findViewById(R.id.lineCode)

        startCountDown()
    }

    private fun updateConfirmState(value: String) {
        // The selected flag acts as the enabled state for confirm. For example, "123" gives false
        // and "1234" gives true.
        tvConfirm.isSelected = value.length == 4
    }

    // Counts down 60 seconds before the code can be sent again
    private inner class ResendCountDownTimer : CountDownTimer(60000L, 1000L) {
        override fun onFinish() {
            canResend = true
            val string = getString(R.string.receive_verification_code_btn_resend)
            CommonUtil.setTextDifferentColor(
                tvCountDownTimer,
                string, string,
                ContextCompat.getColor(mContext, R.color.homeColor)
            ) { }
        }

        override fun onTick(millisUntilFinished: Long) {
            val str = "${getString(R.string.receive_verification_code_message2)}"
            // Integer division truncates the value. For example, 59400 ms shows "59 s".
            val time = "${millisUntilFinished / 1000} s"
            CommonUtil.setTextDifferentColor(
                tvCountDownTimer,
                "$str $time",
                " ${time}",
                ContextCompat.getColor(mContext, R.color.homeColor)
            ) { }
        }
    }

    private fun startCountDown() {
        canResend = false
        // Each start builds a fresh timer and replaces the stored reference, since a resend only
        // happens after the previous timer has finished.
        countDownTimer = ResendCountDownTimer().apply {
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from writing to views after the screen is gone.
        countDownTimer?.cancel()
    }

    private fun sendEmailCode() {
        // Resend is blocked until the countdown finishes.
        if (!canResend) return
        lifecycleScope.launch {
            val params = ApiManagerCommon.getCommonParams()
            params["email"] = email
            params["from"] = "${type}"
            startLoading()
            val request = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.sendEmailCode(params)
            }
            // A null result leaves canResend true, so the user can tap again. A non-null result
            // restarts the 60-second wait.
            request?.let {
                startCountDown()
            }
            stopLoading()
        }
    }

    private fun verifyCode() {
        // Requires the four-character state set by updateConfirmState.
        if (!tvConfirm.isSelected) return
        val params = ApiManagerCommon.getCommonParams()
        params["verify_code"] = lineCode.getValue()
        params["email"] = email
        params["from"] = "${type}"
        lifecycleScope.launch {
            startLoading()
            val request = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.verifyCode(params)
            }
            request?.let {
                // The type, email and entered code go to SetPasswordActivity so it has what it
                // needs for the password step.
                val intent = Intent(mContext, SetPasswordActivity::class.java)
                    .putExtra("type", type).putExtra("email", email)
                CommonUtil.startActivity(
                    mContext, intent
                        .putExtra("verify_code", lineCode.getValue())
                )
            }
            stopLoading()
        }
    }

}
