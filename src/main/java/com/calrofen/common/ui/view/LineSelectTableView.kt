/*
 * Shows a row of three tappable labels, styles one as selected and reports taps to a listener. A
 * tap goes through tableClick, which calls the listener and then restyles all three labels via
 * updateTableUI. Callers can also call updateTableUI directly to restyle without notifying anyone.
 * The label texts and whether the third label is shown come from XML attributes.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import kotlin.jvm.JvmOverloads

/**
 * Description:  选择表的view
 */
class LineSelectTableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Stays null until setOnItemClickListener is called, so taps before that only change the
     * styling.
     */
    private var callBack: ((Int) -> Unit)? = null
    private lateinit var tvTable1: TextView
    private lateinit var tvTable2: TextView
    private lateinit var tvTable3: TextView

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_select_table, this, true)
        tvTable1 = view.findViewById(R.id.tvTable1)
        tvTable2 = view.findViewById(R.id.tvTable2)
        tvTable3 = view.findViewById(R.id.tvTable3)
        // Each label maps to a fixed index from 0 to 2, which is both the value passed to the
        // listener and the case chosen in updateTableUI.
        tvTable1.setOnClickListener {
            tableClick(0)
        }
        tvTable2.setOnClickListener {
            tableClick(1)
        }
        tvTable3.setOnClickListener {
            tableClick(2)
        }
        initAttrs(attrs, defStyleAttr)
        // Runs after the attributes are applied so the first label starts selected; callBack is
        // still null here, so no listener hears this first selection.
        tableClick(0)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineSelectTableView,
            defStyleAttr, 0
        )
        val startValue =
            typedArray.getString(R.styleable.LineSelectTableView_lstNameStart) ?: "标题1"
        val centreValue =
            typedArray.getString(R.styleable.LineSelectTableView_lstNameCentre) ?: "标题2"
        val endValue = typedArray.getString(R.styleable.LineSelectTableView_lstNameEnd) ?: "标题3"
        val hideEnd = typedArray.getBoolean(R.styleable.LineSelectTableView_hideEnd, false)
        tvTable1.text = startValue
        tvTable2.text = centreValue
        tvTable3.text = endValue
        // Hiding the third label does not stop updateTableUI(2) from styling it as selected.
        tvTable3.visibility = if (hideEnd) View.GONE else View.VISIBLE
        typedArray.recycle()
    }

    private fun resetTextViewUI(textView: TextView) {
        textView.background = null
        textView.setTextColor(ContextCompat.getColor(context, R.color.tv_gray))
    }

    /**
     * Calls the listener first and then restyles, passing the index on unchanged.
     */
    private fun tableClick(type: Int) {
        callBack?.invoke(type)
        updateTableUI(type)

    }

    private fun updateSelectTextViewUI(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.tv_black))
        textView.setBackgroundResource(R.drawable.bg_white_solid_24)
    }

    fun setOnItemClickListener(callback: (Int) -> Unit) {
        this.callBack = callback
    }

    /**
     * Clears all three labels before styling the chosen one, so at most one is highlighted; an
     * index other than 0, 1 or 2 leaves all three unselected.
     */
    fun updateTableUI(type: Int) {
        resetTextViewUI(tvTable1)
        resetTextViewUI(tvTable2)
        resetTextViewUI(tvTable3)
        when (type) {
            0 -> {
                updateSelectTextViewUI(tvTable1)
            }
            1 -> {
                updateSelectTextViewUI(tvTable2)
            }
            2 -> {
                updateSelectTextViewUI(tvTable3)
            }
        }

    }
}
