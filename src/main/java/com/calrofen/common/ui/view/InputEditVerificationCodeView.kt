/*
 * Verification-code input in which a single EditText holds the code while four text views mirror
 * its first four characters, one per box. After each edit the boxes are refilled from the trimmed
 * text, and the whole value goes to the completion listener.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout

import com.calrofen.common.R
import com.calrofen.common.view.SelectableTextView

/**
 * 输入框 - 验证码输入框
 */
class InputEditVerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the four boxes in on-screen order. The watcher indexes it 0 to 3, so it must keep
     * exactly four entries.
     */
    private lateinit var tvValue: ArrayList<SelectableTextView>
    private lateinit var edtMessage: EditText
    private var onComplete: (String) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_input_edit_verification_code, this, true)
        tvValue = ArrayList()
        tvValue.add(findViewById(R.id.tvValue1))
        tvValue.add(findViewById(R.id.tvValue2))
        tvValue.add(findViewById(R.id.tvValue3))
        tvValue.add(findViewById(R.id.tvValue4))
        edtMessage = findViewById(R.id.edtMessage)

        initListener()
    }

    fun getValue(): String {
        return edtMessage.text.toString().trim()
    }
    fun setOnCompleteListener(listener: (String) -> Unit) {
        onComplete = listener
    }

    fun setValue(value: String) {
        edtMessage.setText(value.trim())
    }

    private fun initListener() {
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = edtMessage.text.toString().trim()
                // Boxes past the text length are cleared and deselected. For example, "12" fills
                // boxes 0 and 1 and clears boxes 2 and 3, and any characters past the fourth are
                // not shown.
                for (i in 0..3) {
                    if (i < value.length) {
                        tvValue[i].text = value.substring(i, i + 1)
                        tvValue[i].isSelected = true
                    } else {
                        tvValue[i].text = ""
                        tvValue[i].isSelected = false
                    }
                }
                // Called on every change, partial codes included, so the listener must check the
                // length itself.
                onComplete(value)
            }
        })
    }
}
