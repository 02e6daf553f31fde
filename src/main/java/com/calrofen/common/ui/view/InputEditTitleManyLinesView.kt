/*
 * Multi-line text input with a title and a typed/limit character counter. The title, hint and
 * limit come from the LineInputEditView attributes. The limit defaults to 150 and is passed to
 * EditTextUtil.setMaxInputLength, and a text watcher rewrites the counter after each edit.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.calrofen.common.R
import com.calrofen.common.util.EditTextUtil

/**
 * 输入框 - 多行输入，带编辑框标题
 */
class InputEditTitleManyLinesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var tvCode: TextView
    private lateinit var ediMessage: EditText
    /**
     * Upper bound shown after the slash in the counter, set once in initAttrs.
     */
    private var length: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_input_edit_many_lines, this, true)
        tvTitle = findViewById(R.id.tvTitle)
        ediMessage = findViewById(R.id.ediMessage)
        tvCode = findViewById(R.id.tvCode)
        initAttrs(attrs, defStyleAttr)

        // 禁止起始位置输入空格和表情
        EditTextUtil.prohibitedStartInputSpaceAndEmoji(ediMessage)
        addTextChangedListener()
    }

    /**
     * 设置编辑框数字变化监听
     */
    private fun addTextChangedListener() {
        ediMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Counts the untrimmed text, so "ab " shows 3/150 while getValue returns "ab".
                tvCode.text = "${ediMessage.text.toString().length}/$length"
            }
        })
    }

    private fun initAttrs(attrs: AttributeSet?, defStyle: Int) {
        val typeArray =
            context.obtainStyledAttributes(attrs, R.styleable.LineInputEditView, defStyle, 0)
        // When these attributes are missing, the fallbacks "title" and "hint" appear as literal
        // text on screen.
        val title = typeArray.getString(R.styleable.LineInputEditView_LineIETitle) ?: "title"
        val hint = typeArray.getString(R.styleable.LineInputEditView_LineIEHint) ?: "hint"
        length = typeArray.getInteger(R.styleable.LineInputEditView_LineIELength, 150)

        tvTitle.text = title
        ediMessage.hint = hint
        EditTextUtil.setMaxInputLength(ediMessage, length)
        typeArray.recycle()
    }

    fun getEditView() = ediMessage

    fun getValue() = ediMessage.text.toString().trim()

    fun setValue(value: String?) {
        // A null value sets empty text. The watcher then rewrites the counter, for example to
        // 0/150.
        ediMessage.setText(value?.trim())
    }
}
