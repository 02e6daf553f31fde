/*
 * Shows the logged-in user's avatar, nickname and email from
 * CommonCacheManager.getUserInfoValue(), filling them once at construction; the owner must call
 * updateUserInfoUI again to show changed profile data. The code icon opens QrCodeInfoActivity with
 * the email as the "value" extra.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.common.ui.activity.QrCodeInfoActivity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GlideHelper

class LineUserInfoView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var imgHead: ImageView
    private lateinit var iconCodeInfo: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvUserEmail: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_info_view, this, true)
        imgHead = findViewById(R.id.imgHead)
        iconCodeInfo = findViewById(R.id.iconCodeInfo)
        tvUserName = findViewById(R.id.tvUserName)
        tvUserEmail = findViewById(R.id.tvUserEmail)

        // The email is fetched at tap time, so the extra reflects the cached user info at that
        // moment rather than at construction.
        iconCodeInfo.setOnClickListener { view ->
            CommonUtil.startActivity(
                context,
                Intent(context, QrCodeInfoActivity::class.java)
                    .putExtra("value", CommonCacheManager.getUserInfoValue().email)
            )
        }

        updateUserInfoUI()
    }

    fun updateUserInfoUI() {
        val userInfo = CommonCacheManager.getUserInfoValue()
        // A null or empty avatar URL falls back to the headNormal drawable; otherwise GlideHelper
        // loads the URL into imgHead with a circle crop.
        if (userInfo.avatar.isNullOrEmpty().not()) {
            GlideHelper.showCircleCrop(context, userInfo.avatar, imgHead)
        } else {
            imgHead.setImageResource(userInfo.headNormal)
        }
        tvUserEmail.text = userInfo.email
        tvUserName.text = userInfo.nickname
    }
}
