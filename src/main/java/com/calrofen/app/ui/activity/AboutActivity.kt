/*
 * Shows the app version, links to the privacy notice and terms of use, and lets the user upload or
 * delete the Bluetooth log, open the log viewer, delete the account, or log out. initView binds
 * the rows, initData fills in the version and builds the Google sign-in helper, and initListener
 * wires each row to a confirmation dialog or a screen. Confirmed actions run their network calls
 * in lifecycleScope coroutines, wrapped in startLoading and stopLoading.
 */
package com.calrofen.app.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.activity.DeleteAccountActivity
import com.calrofen.common.ui.activity.SeeLogMessageActivity
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GoogleSignInHelper
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.app.https.ApiServiceHolder
import kotlinx.coroutines.launch

class AboutActivity : BaseActivity() {
    lateinit var lineAppVersionCode: OptionNameValueArrowView
    lateinit var lineLog: OptionNameValueArrowView
    lateinit var linPrivacyNotice: OptionNameValueArrowView
    lateinit var lineTermsUse: OptionNameValueArrowView
    /**
     * Assigned only in initGoogle; logoutOrDeleteUser reads it, so reading it before initGoogle
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var googleSignInHelper: GoogleSignInHelper

    override fun getContentView(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.user_fragment_option_name6)
        lineAppVersionCode = findViewById(R.id.lineAppVersionCode)
        lineLog = findViewById(R.id.lineLog)
        linPrivacyNotice = findViewById(R.id.linPrivacyNotice)
        lineTermsUse = findViewById(R.id.lineTermsUse)
    }


    override fun initData() {
        super.initData()
        lineAppVersionCode.setValue(CommonUtil.getVersionName())
        initGoogle()
    }

    /**
     * Only the failure callback does anything, and it logs the exception message; the success and
     * second callbacks are empty.
     */
    fun initGoogle() {
        //谷歌退出
        googleSignInHelper = GoogleSignInHelper(
            this,
            { user -> },
            {},
            { exception ->
                AppLogUtil.printMessage("谷歌账号退出失败：${exception.localizedMessage}")
            }
        )
    }

    override fun initListener() {
        super.initListener()

        lineLog.setOnClickListener { showUploadLogDialog() }
        // Returning true consumes the long press, so the click handler's upload dialog does not
        // also open.
        lineLog.setOnLongClickListener {
            showDeleteLogDialog()
            true
        }
        linPrivacyNotice.setOnClickListener {
            // The URL comes from the cache, and the row's displayed value is passed along with it.
            CommonUtil.openWebView(
                CommonCacheManager.getUserPrivacyNotice(),
                mContext,
                linPrivacyNotice.getValue()
            )
        }
        lineTermsUse.setOnClickListener {
            CommonUtil.openWebView(
                CommonCacheManager.getUserTermsOfUse(),
                mContext,
                lineTermsUse.getValue()
            )
        }
        // Long press on the version opens the log viewer
        lineAppVersionCode.setOnLongClickListener {
            CommonUtil.startActivity(mContext, SeeLogMessageActivity::class.java)
            true
        }
        findViewById<View>(R.id.tvDeleteUser).setOnClickListener {
            CommonUtil.startActivity(mContext, DeleteAccountActivity::class.java)
        }
        findViewById<View>(R.id.tvLogout).setOnClickListener { showLogoutDialog() }

    }

    fun showLogoutDialog() {
        CommDialog(mContext).apply {
            setMessage(getString(com.calrofen.common.R.string.hint_message_user_logout))
            setOnSelectListener(object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    logoutOrDeleteUser()
                }

            })
            show()
        }
    }

    /**
     * Google sign-out is started before the server call and does not depend on its result.
     */
    fun logoutOrDeleteUser() {
        startLoading()
        googleSignInHelper.signOutWithGoogle()
        lifecycleScope.launch {
            val params = ApiManagerCommon.getCommonParams()
            // A null response is treated as failure; in that case no broadcast is sent, but
            // loading still stops.
            val response = RetrofitManager.requestKotlin { ApiServiceHolder.service.logout(params) }
            if (response != null) {
                CommonUtil.sendBroadcast(CommonConstant.actiton.deleteAccount)
            }
            stopLoading()
        }
    }

    /**
     * Uploads the temporary log file first, then reports the returned paths to the server in a
     * second request; a toast shows the outcome of each attempt.
     */
    fun uploadLogFile() {
        lifecycleScope.launch {
            startLoading()
            val fileSave = BluetoothLogUtil.logAllFileTemp
            val logList = AppCommonUtil.uploadFile(fileSave)
            // A null or empty result from the file upload ends the attempt with a failure toast,
            // before any server request is made.
            if (logList == null || logList.isEmpty()) {
                ToastUtil.showToast(com.calrofen.common.R.string.common_fail)
                stopLoading()
                return@launch
            }
            val params = ApiManagerCommon.getCommonParams()
            // The whole list of uploaded paths is sent under the single key "log_path".
            params["log_path"] = logList
            val logListResult = RetrofitManager.requestKotlin { ApiServiceHolder.service.uploadLog(params) }
            // Both branches stop loading, so the indicator is cleared whether the report call
            // returns null or not.
            if (logListResult != null) {
                ToastUtil.showToast(com.calrofen.common.R.string.common_success)
                stopLoading()
            } else {
                ToastUtil.showToast(com.calrofen.common.R.string.common_fail)
                stopLoading()
            }
        }

    }

    /**
     * The upload runs only after the user confirms in the dialog.
     */
    fun showUploadLogDialog() {
        CommDialog(mContext).apply {
            setMessage(getString(com.calrofen.common.R.string.hint_message_log_upload))
            setOnSelectListener(object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    uploadLogFile()
                }

            })
            show()
        }
    }

    /**
     * Reached by long-pressing the log row; on confirmation the log file is deleted straight away,
     * with no loading indicator or result toast.
     */
    fun showDeleteLogDialog() {
        CommDialog(mContext).apply {
            setMessage(getString(com.calrofen.common.R.string.hint_message_log_delete))
            setOnSelectListener(object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    BluetoothLogUtil.deleteFile(mContext)
                }

            })
            show()
        }
    }

}
