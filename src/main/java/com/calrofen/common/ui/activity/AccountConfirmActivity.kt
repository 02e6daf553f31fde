/*
 * Screen where a logged-in user re-enters their password to delete the account. initView binds the
 * views, and initListener makes cancel close the screen and delete start the flow. The password
 * format is checked locally first, then a confirmation dialog appears. On confirm, a loading state
 * starts and a coroutine sends the common params plus the password to one of two delete endpoints.
 * On success it broadcasts the deleteAccount action.
 */
package com.calrofen.common.ui.activity

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

/**
 * 软注销的账号验证页面（登录用户）
 */
@SuppressLint("NonConstantResourceId")
class AccountConfirmActivity : BaseActivity() {
    /**
     * These are assigned in initView and read in initListener, so initView must run before
     * initListener.
     */
    private lateinit var edtPassword: InputEditSingleLineView
    private lateinit var tvCancel: TextView
    private lateinit var tvDelete: TextView
    // 获取布局文件
    override fun getContentView(): Int {
        return R.layout.activity_account_confirm
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initView() {
        super.initView()

        setTitleName(R.string.delete_account_warning_title)
        edtPassword = findViewById(R.id.edtPassword)
        tvDelete = findViewById(R.id.tvDelete)
        tvCancel = findViewById(R.id.tvCancel)
    }

    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener {
             finish()
        }
        tvDelete.setOnClickListener {
            showDeleteUserDialog()
        }
    }

    /**
     * 删除个人账号
     */
    private fun showDeleteUserDialog(){
        // 检测密码格式
        if (CommonUtil.isPasswordValid(edtPassword.getValue()).not()){
            ToastUtil.showToast(R.string.hint_message_password_error)
        } else {
            // 创建一个对话框，确认是否注销账号
            val mDialog = CommDialog(mContext)
            mDialog.setMessage(this.getString(R.string.hint_message_user_delete))
            // Only onConfirm is overridden, so dismissing the dialog any other way does not delete
            // anything.
            mDialog.setOnSelectListener(object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    logoutOrDeleteUser()
                }
            })
            mDialog.show()
        }
    }

    /**
     * 注销账号
     */
    private fun logoutOrDeleteUser(){
        startLoading()
        lifecycleScope.launch {
            // A new map is built on each call, so adding the password here does not carry over to
            // other requests.
            val param = ApiManagerCommon.getCommonParams()
            // The password is read when the request starts, not when the dialog opened.
            param["password"] = edtPassword.getValue()
            RetrofitManager.requestKotlin {
                // The follow flag picks the endpoint. It is the same flag that adds is_follow to
                // the params. The reply carries no data, so Unit stands for it: only a success
                // gives non-null.
                (if(CommonCacheManager.isUserFollowTag()){
                    ApiManagerCommon.apiService.deleteUserFollow(param)
                }else{
                    ApiManagerCommon.apiService.deleteUser(param)
                }).copy(data = Unit)
            }?.apply {
                // 删除登录信息
                CommonUtil.sendBroadcast(CommonConstant.actiton.deleteAccount)
            }
            // This sits outside apply, so loading stops after both a success and a null result.
            stopLoading()
        }
    }
}
