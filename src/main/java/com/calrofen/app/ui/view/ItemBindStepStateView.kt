/*
 * Shows the status of one device-binding step as a label plus either a state icon or a progress
 * spinner. There are four states: normal, in progress, failed and succeeded. The label for each
 * state comes from XML attributes, with a built-in fallback for any that are missing. Each update
 * method sets the label and switches between the icon and the spinner.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.calrofen.app.R
import kotlin.jvm.JvmOverloads

class ItemBindStepStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private lateinit var imgState: ImageView
    private lateinit var tvState: TextView
    private lateinit var progress: ProgressBar
    /**
     * These initializers run before the init block because they appear above it. initAttrs then
     * overwrites them, so moving them below the init block would reset the XML labels.
     */
    private var nameNormal: String = "normal"
    private var nameIng: String = "Ing"
    private var nameFail: String = "Fail"
    private var nameSuccess: String = "Success"

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_bind_step_state_view, this, true)
        imgState = findViewById(R.id.imgState)
        tvState = findViewById(R.id.tvState)
        progress = findViewById(R.id.progress)
        initAttrs(attrs, defStyle)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyle: Int) {
        // defStyle is passed as the default style attribute, and no default style resource is
        // given.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ItemBindStepStateView, defStyle, 0)
        nameNormal = a.getString(R.styleable.ItemBindStepStateView_itemBindStepNormal) ?: "normal"
        nameIng = a.getString(R.styleable.ItemBindStepStateView_itemBindStepIng) ?: "ing"
        nameFail = a.getString(R.styleable.ItemBindStepStateView_itemBindStepFail) ?: "Fail"
        nameSuccess = a.getString(R.styleable.ItemBindStepStateView_itemBindStepSuccess) ?: "Success"
        // The view starts with the normal label. The icon stays whatever the layout defines until
        // an update method runs.
        tvState.setText(nameNormal)
        // The TypedArray is recycled only after all four strings have been read.
        a.recycle()
    }

    fun updateStateFail() {
        tvState.text = nameFail
        imgState.setImageResource(com.calrofen.common.R.mipmap.icon_check_state_fail)
        imgState.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    fun updateStateIng() {
        tvState.text = nameIng
        // The in-progress state hides the icon but leaves its image resource unchanged.
        imgState.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    fun updateStateNormal() {
        tvState.text = nameNormal
        imgState.setImageResource(com.calrofen.common.R.mipmap.icon_check_state_normal)
        imgState.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    fun updateStateSuccess() {
        tvState.text = nameSuccess
        imgState.setImageResource(com.calrofen.common.R.mipmap.icon_check_state_success)
        imgState.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }
}
