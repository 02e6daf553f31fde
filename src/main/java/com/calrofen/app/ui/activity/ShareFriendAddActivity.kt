/*
 * Collects a first name, last name and email and sends them as a friend invite. An "email" intent
 * extra, when present, fills the email field and locks it. On confirm, the fields are checked in
 * order (name, last name, email); the first failure shows a toast and stops. When all pass, a
 * coroutine posts the common params plus the three fields through friendInvite and closes the
 * screen only when the reply is non-null.
 */
package com.calrofen.app.ui.activity

import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class ShareFriendAddActivity : BaseActivity() {

    lateinit var tvConfirm: TextView
    lateinit var edtName: InputEditSingleLineView
    lateinit var edtNameLast: InputEditSingleLineView
    lateinit var edtEmail: InputEditSingleLineView

    /**
     * Returns a colour resource id for the base class to apply as this screen's background.
     */
    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int = com.calrofen.app.R.layout.activity_share_friend_add

    override fun initView() {
        super.initView()
        setTitleName(R.string.follow_friend_add_a_link)
        tvConfirm = findViewById(com.calrofen.app.R.id.tvConfirm)
        edtName = findViewById(com.calrofen.app.R.id.edtName)
        edtNameLast = findViewById(com.calrofen.app.R.id.edtNameLast)
        edtEmail = findViewById(com.calrofen.app.R.id.edtEmail)
    }

    override fun initData() {
        super.initData()
        //获取邮箱
        val email = intent.getStringExtra("email")
        //判断邮箱是否需要自动填充
        if (!email.isNullOrEmpty() && email.isNotEmpty()) {
            // Editing is disabled so the invite can only go to the address that was passed in.
            edtEmail.setValue(email)
            edtEmail.editEnabled(false)
        }
    }

    override fun initListener() {
        super.initListener()
        tvConfirm.setOnClickListener {
            submitFriendInvite()
        }
    }

    fun submitFriendInvite() {
        //获取名称
        val name = edtName.getValue()
        //获取姓氏
        val lastName = edtNameLast.getValue()
        //获取邮箱
        val email = edtEmail.getValue()
        //判断名称
        if (TextUtils.isEmpty(name)) {
            // Each check returns early, so only the first failing field's message is shown.
            ToastUtil.showToast(R.string.hint_message_name_error)
            return
        }
        //判断姓氏
        if (TextUtils.isEmpty(lastName)) {
            ToastUtil.showToast(R.string.hint_message_last_name_error)
            return
        }
        //判断邮箱
        if (!CommonUtil.isEmailValid(email)) {
            ToastUtil.showToast(R.string.hint_message_email_error)
            return
        }
        //协程
        lifecycleScope.launch {
            //处理请求参数
            val commonParams = ApiManagerCommon.getCommonParams()
            // The three fields are added under the keys first_name, last_name and email on top of
            // the shared common params.
            commonParams["first_name"] = name
            commonParams["last_name"] = lastName
            commonParams["email"] = email
            //请求
            startLoading()
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.friendInvite(commonParams)
            }
            // A non-null result counts as success; on null the screen stays open with the entered
            // values kept.
            if (result != null) {
                //关闭页面
                finish()
            }
            // Runs after a success too, so the loading state is cleared even while the activity is
            // finishing.
            stopLoading()
        }
    }
}
