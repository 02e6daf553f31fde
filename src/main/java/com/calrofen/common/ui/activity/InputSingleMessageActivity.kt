/*
 * Lets the user edit one line of text and returns it to the caller. The text is prefilled from the
 * "message" extra and capped at the "num" extra's length, which is 10 by default. initView binds
 * the field and greys the save button, initData fills the field, and a text watcher restyles the
 * button on every change through updateEdtUI. Saving trims the text and rechecks it with
 * checkClick. If the check passes, the text goes back under "message" with result_code, and the
 * screen hides the keyboard and finishes.
 */
package com.calrofen.common.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.EditTextUtil

/** 单行输入内容 */
class InputSingleMessageActivity : BaseActivity() {

    private lateinit var edtMessage: EditText
    /**
     * Initial text from the intent that checkClick compares against; stays empty when no message
     * extra is passed.
     */
    private var messageNormal = ""

    override fun getContentView(): Int {
        return R.layout.activity_input_single_message
    }

    override fun initData() {
        super.initData()
        intent.getStringExtra("title")?.let {
            setTitleName(it)
        }
        val maxInputLength = intent.getIntExtra("num", 10)
        EditTextUtil.setMaxInputLength(edtMessage, maxInputLength)
        edtMessage.maxLines
        intent.getStringExtra("message")?.let {
            messageNormal = it
            edtMessage.setText(it)
            // Sets the save button style for the prefilled text right away.
            updateEdtUI()
        }
    }

    override fun initListener() {
        super.initListener()
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateEdtUI()
            }
        })
        setTitleRightSl {
            val contentEdt = edtMessage.text.toString().trim().toString()
            if (!checkClick(contentEdt)) return@setTitleRightSl

            // The launching intent is reused as the result, so every extra it carried is returned
            // along with the edited message.
            val resultIntent = intent
            resultIntent.putExtra("message", contentEdt)
            setResult(result_code, resultIntent)
            CommonUtil.hideKeyboard(mContext)
            finish()
        }
    }

    private fun updateEdtUI() {
        val contentEdt = edtMessage.text.toString().trim().toString()
        if (checkClick(contentEdt)) {
            setTitleRightBg(R.drawable.bg_home_solid_8)
            setTitleRightColor(R.color.tv_white)
        } else {
            setTitleRightBg(R.drawable.bg_gray_solid_8)
            setTitleRightColor(R.color.tv_black_light)
        }
    }

    /** 内容非空或与初始值不同时可保存 */
    private fun checkClick(contentEdt: String): Boolean {
        // Returns true when the trimmed text is non-empty or differs from the initial value. With
        // an initial value of "abc", clearing the field gives "", which differs, so saving stays
        // enabled. With no initial value, an empty field returns false.
        return (!TextUtils.isEmpty(contentEdt)) || (contentEdt != messageNormal)
    }

    override fun initView() {
        super.initView()
        edtMessage = findViewById(R.id.edtMessage)

        setTitleRightName(R.string.common_save)
        setTitleRightBg(R.drawable.bg_gray_solid_8)
        setTitleRightColor(R.color.tv_black_light)
        EditTextUtil.prohibitedStartInputSpace(edtMessage)
    }

    companion object {
        const val result_code = 11001
    }
}
