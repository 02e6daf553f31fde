/*
 * Lets the user change their password from three input rows: the old password, the new one and the
 * new one repeated. The confirm button is marked selected once all three rows hold text. A tap on
 * it checks the values locally and then sends them to the server. On a non-null reply the screen
 * closes. The listeners and updatePassword read the lateinit views, so they depend on initView
 * having assigned them first.
 */
package com.calrofen.app.ui.activity

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.EditTextUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class ResetPasswordActivity : BaseActivity() {
  lateinit var tvConfirm: TextView
  lateinit var linePwdOld: InputEditSingleLineView
  lateinit var linePwdNew: InputEditSingleLineView
  lateinit var linePwdConfirm: InputEditSingleLineView

  override fun getBackgroundColor(): Int {
    return R.color.bg_activity_white
  }

  override fun getContentView(): Int {
    return R.layout.activity_reset_password
  }

  override fun initView() {
    super.initView()
    setTitleName("")
    tvConfirm = findViewById(R.id.tvConfirm)
    linePwdOld = findViewById(R.id.linePwdOld)
    linePwdNew = findViewById(R.id.linePwdNew)
    linePwdConfirm = findViewById(R.id.linePwdConfirm)

    EditTextUtil.prohibitedStartInputSpaceAndEmoji(linePwdOld.getEditView())
    EditTextUtil.prohibitedStartInputSpaceAndEmoji(linePwdNew.getEditView())
    EditTextUtil.prohibitedStartInputSpaceAndEmoji(linePwdConfirm.getEditView())
  }

  override fun initListener() {
    super.initListener()
    tvConfirm.setOnClickListener { updatePassword() }

    // Each row triggers the same recheck when it completes, so the button state always reflects
    // all three rows together.
    linePwdOld.setOnCompleteListener { updateConfirmState() }
    linePwdNew.setOnCompleteListener { updateConfirmState() }
    linePwdConfirm.setOnCompleteListener { updateConfirmState() }
  }

  /**
   * Only the look of the button changes here. Clicks are not blocked by it, so updatePassword
   * repeats its own checks on every tap.
   */
  fun updateConfirmState() {
    // Untrimmed lengths are tested. For example, old "a", new "" and confirm "b" give false.
    tvConfirm.isSelected = linePwdOld.getValue().length > 0 && linePwdNew.getValue().length > 0 && linePwdConfirm.getValue().length > 0
  }

  /**
   * The checks run in order: each password must be valid, then the new one must equal the
   * confirmation, and only then is the request sent. The first failure shows a toast and stops.
   */
  fun updatePassword() {
    val pwd1 = linePwdOld.getValue().trim()
    val pwd2 = linePwdNew.getValue().trim()
    val pwd3 = linePwdConfirm.getValue().trim()

    if (!CommonUtil.isPasswordValid(pwd1) || !CommonUtil.isPasswordValid(pwd2) || !CommonUtil.isPasswordValid(
            pwd3
        )
    ) {
      ToastUtil.showToast(R.string.hint_message_password_error)
      return
    }

    // Both values are already trimmed, so "pass1 " and "pass1" count as equal.
    if (pwd2 != pwd3) {
      ToastUtil.showToast(R.string.hint_message_password_not_match)
      return
    }

    // Three keys are added to the shared common parameter map. The repeated new password is sent
    // as well.
    val params: HashMap<String, String> = ApiManagerCommon.getCommonParams()
    params.put("old_pwd", pwd1)
    params.put("new_pwd", pwd2)
    params.put("re_new_pwd", pwd3)

    lifecycleScope.launch {
      startLoading()
      val result = RetrofitManager.requestKotlin {
        ApiServiceHolder.service.updatePassword(params)
      }
      // If the reply is null, the screen stays open with the entered values kept. stopLoading
      // still runs after finish.
      if (result != null) {
        finish()
      }
      stopLoading()
    }
  }
}
