/*
 * Lets the user type a device connect code and starts binding with it. initData prefills the field
 * from the "deviceName" extra. A text watcher rewrites any lowercase input to uppercase. Confirm
 * trims and uppercases the code and passes it to DeviceBindUtil with this activity's
 * lifecycleScope. The bind success and fail broadcasts registered in addAction are forwarded to
 * DeviceBindUtil, and its bind state is reset in onDestroy.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bloodsugar.DeviceBindUtil
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.EditTextUtil
import java.util.Locale

class InputConnectCodeActivity : BaseActivity() {
    private lateinit var edtCode: EditText
    private lateinit var tvConfirm: TextView

    /**
     * Set while the watcher calls setText, because that call fires afterTextChanged again and
     * would otherwise recurse.
     */
    private var isUpdating = false

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_input_connect_code
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initData() {
        super.initData()
        val deviceName = intent.getStringExtra("deviceName")
        if (!TextUtils.isEmpty(deviceName)) {
            edtCode.setText(deviceName)
        }
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.input_connect_code_title)
        AppLogUtil.printMessage("进入输入连接设备编码的界面")
        edtCode = findViewById(com.calrofen.app.R.id.edtCode)
        tvConfirm = findViewById(com.calrofen.app.R.id.tvConfirm)
        EditTextUtil.prohibitedStartInputSpace(edtCode)
    }

    override fun initListener() {
        super.initListener()

        tvConfirm.setOnClickListener {
            // Uppercases again because the watcher leaves text with no lowercase letters
            // untouched, so spaces or other characters may remain in it.
            val code = edtCode.text.toString().trim().uppercase(Locale.ENGLISH)
            DeviceBindUtil.bindDevice(code, mContext, lifecycleScope)
        }

        edtCode.addTextChangedListener(object : TextWatcher { // 转大写
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (!isUpdating) {
                    isUpdating = true
                    // Only trimmed text is written back, so a lowercase letter also drops leading
                    // and trailing spaces; e.g. "ab1 " becomes "AB1".
                    val text = edtCode.text.toString().trim()
                    if (matchesCodePattern(text)) {
                        val modifiedText = text.uppercase(Locale.ENGLISH)
                        edtCode.setText(modifiedText)
                        // setText moves the cursor, so it is placed at the end of the trimmed
                        // text.
                        edtCode.setSelection(text.length)
                    }
                    isUpdating = false
                }
            }
        })
    }

    override fun addAction() {
        super.addAction()
        mIntentFilter.addAction(CommonConstant.actiton.deviceBindSuccess)
        mIntentFilter.addAction(CommonConstant.actiton.deviceBindFail)
    }

    override fun onBroadcastReceiver(action: String, intent: Intent) {
        super.onBroadcastReceiver(action, intent)
        DeviceBindUtil.onBindActionReceived(action, intent, mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        DeviceBindUtil.resetBindState()
    }

    // 判断文本中是否含有小写字母
    private fun matchesCodePattern(code: String?): Boolean {
        val pattern = ".*[a-z].*" // 包含至少一个小写字母
        return code?.matches(Regex(pattern)) ?: false
    }

}
