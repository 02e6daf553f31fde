package com.calrofen.common.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GoogleSignInHelper
import com.calrofen.retrofit.RetrofitManager
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.launch

class DeleteAccountActivity : BaseActivity() {

    private lateinit var tvDelete: TextView
    private lateinit var tvCancel: TextView

    override fun initView() {
        super.initView()

        setTitleName(R.string.delete_account_title)

        tvDelete = findViewById(R.id.tvDelete)
        tvCancel = findViewById(R.id.tvCancel)

        initGoogle()
    }

    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener { finish() }
        tvDelete.setOnClickListener {
            // 当前是否是 Google 登录，是的话直接弹窗，不是的话去账号确认页面再二次确认
            val isGoogle = CommonCacheManager.getUserInfoValue().google_id?.isNotEmpty()
            if (isGoogle == true) {
                showDeleteUserDialog()
            } else {

                CommonUtil.startActivity(mContext, AccountConfirmActivity::class.java)
            }

        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_delete_account
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    /**
     * Set in initView, so it exists before any click can reach logoutOrDeleteUser.
     */
    private lateinit var googleSignInHelper: GoogleSignInHelper
    private fun initGoogle() {
        googleSignInHelper = GoogleSignInHelper(
            this,
            ::onGoogleUserSignedOut,
            ::onGoogleSignOutDone,
            ::onGoogleSignOutError
        )
    }

    private fun onGoogleUserSignedOut(user: FirebaseUser) {

    }

    private fun onGoogleSignOutDone() {

    }

    private fun onGoogleSignOutError(e: Exception) {
        AppLogUtil.printMessage("谷歌账号退出失败：${e.localizedMessage}")
    }

    /**
     * Reached only after the user confirms the dialog.
     */
    private fun logoutOrDeleteUser() {
        startLoading()
        // A sign-out failure goes to onGoogleSignOutError, which only logs it, so the delete
        // request below is sent regardless.
        googleSignInHelper.signOutWithGoogle()
        lifecycleScope.launch {
            val params = ApiManagerCommon.getCommonParams()
            val result = RetrofitManager.requestKotlin<Unit> {
                // Follow-tag users use a separate delete endpoint with the same common params.
                if (CommonCacheManager.isUserFollowTag()) {
                    ApiManagerCommon.apiService.deleteUserFollow(params)
                } else {
                    ApiManagerCommon.apiService.deleteUser(params)
                }
            }
            // The deleteAccount broadcast goes out only when the request yields a non-null result;
            // otherwise this screen stays open.
            result?.let {
                CommonUtil.sendBroadcast(CommonConstant.actiton.deleteAccount)
            }
            // Reached on both outcomes above, so loading ends either way.
            stopLoading()

        }
    }

    private fun showDeleteUserDialog() {
        val dialog = CommDialog(mContext)
        dialog.setMessage(getString(R.string.hint_message_user_delete))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                logoutOrDeleteUser()
            }
        })
        dialog.show()
    }

}
