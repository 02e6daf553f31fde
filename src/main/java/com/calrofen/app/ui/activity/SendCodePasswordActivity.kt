/*
 * Starts password recovery from an email address. It checks the address, asks the server to send a
 * code with the password code type, and on a non-null reply opens VerifyCodeActivity, passing the
 * address and the same type. The screen registers itself with the application's activity list when
 * its views are set up.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class SendCodePasswordActivity : BaseActivity() {
  lateinit var edtEmail: InputEditSingleLineView
  lateinit var tvConfirm: TextView

  override fun getBackgroundColor(): Int {
    return R.color.bg_activity_white
  }

  override fun getContentView(): Int {
    return R.layout.activity_send_code_password
  }

  override fun initView() {
    super.initView()
    edtEmail = findViewById(R.id.edtEmail)
    tvConfirm = findViewById(R.id.tvConfirm)
    BaseApplication.instance.addActivity(this)
  }

  override fun initListener() {
    super.initListener()
    tvConfirm.setOnClickListener { sendEmailCode() }
    // The button is selected whenever the completed value is non-empty. Only spaces still count as
    // non-empty.
    edtEmail.setOnCompleteListener { value: String ->
      tvConfirm.isSelected = value.length > 0
    }
  }

  private fun sendEmailCode() {
    // The address is used untrimmed, both for the validity check and in the request.
    val email = edtEmail.getValue()

    if (!CommonUtil.isEmailValid(email)) {
      ToastUtil.showToast(R.string.hint_message_email_error)
      return
    }
    lifecycleScope.launch {
      val encryptedParams: HashMap<String, String> =
        ApiManagerCommon.getCommonParams()
      encryptedParams.put("email", email)
      encryptedParams.put(
        "from",
        CommonConstant.codeType.typePassword.toString()
      )
      startLoading()
      val result = RetrofitManager.requestKotlin {
        ApiServiceHolder.service.sendEmailCode(encryptedParams)
      }
      // This screen is not finished, so it stays beneath the verify screen. On a null reply
      // nothing opens.
      if (result != null) {
        CommonUtil.startActivity(
          mContext,
          Intent(
            mContext,
            VerifyCodeActivity::class.java
          )
            .putExtra("email", email)
            .putExtra(
              "type",
              CommonConstant.codeType.typePassword
            )
        )
      }
      stopLoading()
    }
  }
}
