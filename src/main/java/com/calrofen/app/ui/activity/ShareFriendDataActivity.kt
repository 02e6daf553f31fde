/*
 * Shows the user's friend-follow records in two lists, split by the isAgree flag into connected
 * friends and pending requests. initView builds each RecyclerView with its own FriendFollowAdapter
 * and hides the empty-state view. onResume then reloads the list from the server every time the
 * screen comes back, so returning from ShareFriendAddActivity refreshes it. After each load, a
 * section's line is shown only when its adapter has items, and the empty-state view appears only
 * when both lists are empty.
 */
package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.https.ApiServiceHolder
import app.adapter.FriendFollowAdapter
import com.calrofen.app.R
import com.calrofen.app.entity.FriendFollowEntity
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.calrofen.common.R as CommonR

class ShareFriendDataActivity : BaseActivity() {

    private lateinit var recyclerConnect: RecyclerView // 已连接
    private lateinit var recyclerUnConnect: RecyclerView // 等待接受

    private lateinit var adapterConnect: FriendFollowAdapter
    private lateinit var adapterUnConnect: FriendFollowAdapter

    private lateinit var lineUnConned: View
    private lateinit var lineConnect: View
    private lateinit var tvMessageHint: TextView

    override fun getContentView(): Int = R.layout.activity_share_friend_data

    override fun initListener() {
        super.initListener()

        // Opens the add-friend screen without reading a result back; the reload in onResume
        // refreshes the lists instead.
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            CommonUtil.startActivity(mContext, ShareFriendAddActivity::class.java)
        } // 添加好友
    }

    override fun initView() {
        super.initView()
        setTitleName(CommonR.string.follow_friend_data_title)
        recyclerConnect = findViewById(R.id.recyclerConnect)
        recyclerConnect.layoutManager = LinearLayoutManager(mContext)
        adapterConnect = FriendFollowAdapter(mContext)
        recyclerConnect.adapter = adapterConnect

        recyclerUnConnect = findViewById(R.id.recyclerUnConnect)
        recyclerUnConnect.layoutManager = LinearLayoutManager(mContext)
        adapterUnConnect = FriendFollowAdapter(mContext)
        recyclerUnConnect.adapter = adapterUnConnect

        lineUnConned = findViewById(R.id.lineUnConned)
        lineConnect = findViewById(R.id.lineConnect)
        tvMessageHint = findViewById(R.id.tvMessageHint)

        // The empty-state view stays hidden until the first load in onResume decides whether it is
        // needed.
        hideDataNull()
    }

    override fun onResume() {
        super.onResume()

        loadFriendFollowList() // 加载好友列表

        // 更新提示文字，显示应用名
        tvMessageHint.text = getString(CommonR.string.follow_friend_data_message, "DemoHealth")
    }

    // 加载好友列表
    private fun loadFriendFollowList() {
        // Loading starts before the coroutine and is stopped at its end, on both the data path and
        // the null-result path.
        startLoading()
        lifecycleScope.launch {
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getFriendFollowList(ApiManagerCommon.getCommonParams())
            }
            // On a null result neither adapter is given a new list, so the visibility checks below
            // use whatever the adapters already hold.
            if (result != null) {
                val dataList = result as List<FriendFollowEntity>
                val connectDataList = arrayListOf<FriendFollowEntity>()
                val unconnectDataList = arrayListOf<FriendFollowEntity>()
                // 使用 isAgree 字段判断接收列表和已连接列表
                for (item in dataList) {
                    if (item.isAgree) { // 已同意 = 已连接好友
                        connectDataList.add(item)
                    } else { // 未同意 = 等待接受请求
                        unconnectDataList.add(item)
                    }
                }
                adapterConnect.setDataList(connectDataList) // 已连接列表
                adapterUnConnect.setDataList(unconnectDataList) // 等待接受列表
            }

            // 已连接
            lineConnect.visibility = if (adapterConnect.getItemCount() == 0) View.GONE else View.VISIBLE

            // 等待接受
            lineUnConned.visibility = if (adapterUnConnect.getItemCount() == 0) View.GONE else View.VISIBLE

            // Same as showing the empty state only when both lists are empty; for example, 0
            // connected and 2 pending keeps it hidden.
            if (adapterConnect.getItemCount() == 0) {
                if (adapterUnConnect.getItemCount() == 0) {
                    showDataNull()
                } else {
                    hideDataNull()
                }
            } else {
                hideDataNull()
            }
            stopLoading()
        }
    }

}
