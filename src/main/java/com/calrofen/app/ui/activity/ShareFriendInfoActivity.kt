/*
 * Shows one friend-follow record, passed in as JSON under the intent extra "data", and lets the
 * user remove it. initView binds the views, and initData parses the extra and fills them, picking
 * the title, hint and button texts by isAgree. The button opens a confirmation dialog whose
 * message is chosen the same way. Confirming sends the delete request with the record's id and
 * closes the screen when the result is not null.
 */
package com.calrofen.app.ui.activity

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.R
import com.calrofen.app.entity.FriendFollowEntity
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.view.CustomTextView
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import kotlinx.coroutines.launch
import com.calrofen.common.R as CommonR

/**
 * 分享好友详情页
 */
class ShareFriendInfoActivity : BaseActivity() {

    /**
     * Stays null when the extra is missing; the texts are then left as laid out, and the dialog
     * uses its second message.
     */
    private var friendFollow: FriendFollowEntity? = null // 用户信息

    private lateinit var tvNickName: TextView
    private lateinit var tvEmail: TextView
    private lateinit var tvTitleMin: CustomTextView
    private lateinit var tvHintMessage: TextView
    private lateinit var tvConfirm: TextView

    override fun getContentView(): Int = R.layout.activity_share_friend_info

    override fun initData() {
        super.initData()

        // The views filled below are assigned in initView, so this needs initView to have run
        // first.
        val bean = intent.getStringExtra("data")
        if (bean != null) {
            friendFollow = Gson().fromJson<FriendFollowEntity>(bean, FriendFollowEntity::class.java)
        }

        if (friendFollow != null) {
            tvEmail.text = friendFollow!!.email
            tvNickName.text = friendFollow!!.nickname

            // A pending, not yet agreed request gets the set-1 texts, and an agreed friend gets
            // the set-2 texts.
            if (!friendFollow!!.isAgree) { // 未同意
                tvTitleMin.setText(getString(CommonR.string.follow_friend_data_title_min1))
                tvHintMessage.text = getString(CommonR.string.follow_friend_info_message1)
                tvConfirm.text = getString(CommonR.string.follow_friend_info_btn1)
            } else {
                tvTitleMin.setText(getString(CommonR.string.follow_friend_data_title_min2))
                tvHintMessage.text = getString(CommonR.string.follow_friend_info_message2)
                tvConfirm.text = getString(CommonR.string.follow_friend_info_btn2)
            }
        }
    }

    override fun initListener() {
        super.initListener()

        tvConfirm.setOnClickListener { showDeleteDialog() } // 弹出确认框
    }

    override fun initView() {
        super.initView()
        setTitleName(CommonR.string.follow_friend_info_title)

        tvNickName = findViewById(R.id.tvNickName)
        tvEmail = findViewById(R.id.tvEmail)
        tvTitleMin = findViewById(R.id.tvTitleMin)
        tvHintMessage = findViewById(R.id.tvHintMessage)
        tvConfirm = findViewById(R.id.tvConfirm)
    }

    private fun showDeleteDialog() {
        val dialog = CommDialog(mContext)
        // Only a parsed record that is not agreed gets the first message; an agreed record or a
        // null one falls to the second.
        if (friendFollow != null && !friendFollow!!.isAgree) {
            dialog.setMessage(getString(CommonR.string.follow_friend_info_dialog_message1))
        } else {
            dialog.setMessage(getString(CommonR.string.follow_friend_info_dialog_message2))
        }
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                deleteFriendFollow()
            }
        })
        dialog.show()
    }

    // 删除好友
    private fun deleteFriendFollow() {
        lifecycleScope.launch {
            startLoading()
            val parameter = ApiManagerCommon.getCommonParams()
            // The common parameters are extended with the record id; when no record was parsed, an
            // empty id is sent.
            parameter["id"] = friendFollow?.id ?: ""
            val result = RetrofitManager.requestKotlin { ApiServiceHolder.service.deleteFriendFollow(parameter) }
            // Only a non-null result closes the screen; otherwise it stays open, and loading is
            // stopped either way.
            if (result != null) {
                finish()
            }
            stopLoading()
        }
    }

}
