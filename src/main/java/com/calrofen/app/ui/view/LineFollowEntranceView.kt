/*
 * An entry point for following others: tapping its open button starts ShareFriendAddActivity
 * through CommonUtil.startActivity.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.app.ui.activity.ShareFriendAddActivity
import com.calrofen.common.util.CommonUtil

class LineFollowEntranceView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvOpen: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_follow_entrance, this, true)
        // The button is looked up only after the layout has been inflated and attached, because
        // findViewById searches this view's children.
        tvOpen = findViewById(R.id.tvOpen)
        tvOpen.setOnClickListener { CommonUtil.startActivity(context, ShareFriendAddActivity::class.java) }
    }
}
