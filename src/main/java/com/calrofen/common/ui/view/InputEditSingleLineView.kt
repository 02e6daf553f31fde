/*
 * Single-line text input with an optional title, configured first from XML attributes and then at
 * runtime. A numeric input-type code from 0 to 4 picks the EditText input type and whether the
 * field counts as a password. For passwords, an icon toggles between hidden and visible text. The
 * field is passed to EditTextUtil.prohibitedStartInputSpaceAndEmoji, and every text change is
 * trimmed and handed to the completion listener.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.calrofen.common.R
import com.calrofen.common.util.EditTextUtil

/**
 * 输入框 - 单行输入，带编辑框标题
 */
class InputEditSingleLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var edtMessage: EditText
    private lateinit var imgIcon: ImageView

    /**
     * Receives the trimmed text after every edit, not only when input ends. It defaults to a no-op
     * so the watcher can call it before any listener is set.
     */
    private var onComplete: (String) -> Unit = {}
    private var inputType: Int = 0
    private var isPassword: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_input_edit_single_line, this, true)
        edtMessage = findViewById(R.id.edtMessage)
        tvTitle = findViewById(R.id.tvTitle)
        imgIcon = findViewById(R.id.imgIcon)
        // Attributes are read only after the views are found, because initAttrs writes to tvTitle,
        // edtMessage and imgIcon.
        initAttrs(attrs, defStyleAttr)
        EditTextUtil.prohibitedStartInputSpaceAndEmoji(edtMessage)
        initListener()
    }

    fun editEnabled(enabled: Boolean) {
        edtMessage.isEnabled = enabled
    }

    fun getEditView() = edtMessage

    /**
     * Trims leading and trailing whitespace, so "  ab " returns "ab".
     */
    fun getValue() = edtMessage.text.toString().trim()

    fun setInputType(inputType: Int) {
        this.inputType = inputType
        initInputTypeAndPassword()
        // isPassword has just been recomputed from the new code, so the icon shows only for code
        // 1. The click listener is attached in every case, but a GONE icon cannot be tapped.
        imgIcon.visibility = if (isPassword) VISIBLE else GONE
        imgIcon.setOnClickListener { togglePasswordVisibility() }
    }

    fun setOnCompleteListener(listener: (String) -> Unit) {
        onComplete = listener
    }

    fun setValue(value: String) {
        edtMessage.setText(value.trim())
    }

    private fun initAttrs(attrs: AttributeSet?, defStyle: Int) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.InputEditSingleLineView, defStyle, 0)
        val title = typeArray.getString(R.styleable.InputEditSingleLineView_inputESLTitleValue) ?: ""
        val hint = typeArray.getString(R.styleable.InputEditSingleLineView_inputESLHintValue) ?: "请输入"
        val hideIcon = typeArray.getBoolean(R.styleable.InputEditSingleLineView_inputESLIconHide, false)

        typeArray.getBoolean(R.styleable.InputEditSingleLineView_inputESLPassword, false)
        // Defaults to 0, plain text, when the attribute is absent.
        inputType = typeArray.getInt(R.styleable.InputEditSingleLineView_inputESLInputType, 0)

        tvTitle.text = title
        edtMessage.hint = hint

        tvTitle.visibility = if (title.isEmpty()) GONE else VISIBLE

        initInputTypeAndPassword()

        // The icon shows only when the attribute does not hide it and the type is a password. With
        // inputESLIconHide set, a password field cannot be switched to visible text.
        imgIcon.visibility = if (hideIcon || !isPassword) GONE else VISIBLE
        if (!hideIcon && isPassword) {
            imgIcon.setOnClickListener {
                togglePasswordVisibility()
            }
        }

        typeArray.recycle()
    }

    private fun initInputTypeAndPassword() {
        // Codes outside 0 to 4 leave both the EditText input type and isPassword unchanged.
        when (inputType) {
            0 -> {
                edtMessage.inputType = InputType.TYPE_CLASS_TEXT
                isPassword = false
            }
            1 -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                isPassword = true
            }
            2 -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                isPassword = false
            }
            3 -> {
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
                isPassword = false
            }
            4 -> {
                edtMessage.inputType = InputType.TYPE_CLASS_PHONE
                isPassword = false
            }
        }
    }

    private fun initListener() {
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val value = edtMessage.text.toString().trim()
                onComplete(value)
            }
        })
    }

    /**
     * Flips between the password and visible-password variations, and swaps the icon so it matches
     * the new state.
     */
    private fun togglePasswordVisibility() {
        isPassword = !isPassword
        if (isPassword) {
            edtMessage.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            imgIcon.setImageResource(R.mipmap.icon_password_hide)
        } else {
            edtMessage.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            imgIcon.setImageResource(R.mipmap.icon_password_show)
        }
        // 保持光标位置
        edtMessage.setSelection(edtMessage.text.length)
    }
}
