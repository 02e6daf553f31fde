/*
 * Lists alarm messages page by page, with pull-to-refresh, load-more and a tab row that picks a
 * level filter. The page and targetLevel fields are shared state: tab clicks, refresh and
 * load-more change them and then call getMessageInfoData. That method copies the page, requests
 * it, and replaces the adapter data for page 1 or appends it for later pages. A scroll listener
 * keeps tvDate showing the date of the first visible item.
 */
package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.MessageAlarmEntity
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineSelectTableView
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import app.adapter.MessageAlarmAdapter
import com.calrofen.app.https.ApiServiceHolder

/**
 * Notification list with a date header that follows scrolling.
 */
class MessageDataActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var messageAdapter: MessageAlarmAdapter
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var lineSelectTable: LineSelectTableView
    lateinit var tvDate: TextView
    /**
     * Page numbers start at 1. Load-more raises it, and refresh and tab changes reset it to 1. A
     * failed load-more lowers it again.
     */
    var page = 1
    /**
     * Sent as target_level: tab 0 gives 0, tab 1 gives -5 and tab 2 gives 5.
     */
    var targetLevel = 0

    override fun getContentView(): Int {
        return R.layout.activity_notify_data
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.notify_data_title)
        tvDate = findViewById(R.id.tvDate)
        lineSelectTable = findViewById(R.id.lineSelectTable)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        messageAdapter = MessageAlarmAdapter(mContext)
        recyclerView.adapter = messageAdapter
        refreshLayout = findViewById(R.id.refreshLayout)
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        // Only the first load calls startLoading here, yet every getMessageInfoData call ends with
        // stopLoading.
        startLoading()
        getMessageInfoData()
    }

    override fun initListener() {
        super.initListener()
        lineSelectTable.setOnItemClickListener { index ->
            // Tab index selects the alarm level filter; other indexes keep the current one
            when (index.toInt()) {
                0 -> targetLevel = 0
                1 -> targetLevel = -5
                2 -> targetLevel = 5
            }
            // Going back to page 1 makes the response replace the list, so items from the old
            // filter are not kept.
            page = 1
            getMessageInfoData()
        }
        setupScrollListener()
    }

    private fun initRefreshLayout() {
        refreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener {
            page = 1
            // Clearing before the request empties the list at once. If the request then fails, the
            // list stays empty and the empty-state view is shown.
            messageAdapter.data.clear()
            messageAdapter.notifyDataSetChanged()
            getMessageInfoData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request, and the failure branch in getMessageInfoData
            // undoes it.
            page += 1
            getMessageInfoData()
        }
    }

    fun getMessageInfoData() {
        val params = ApiManagerCommon.getCommonParams()
        // The copy lets the response be judged by the page it asked for, even if a tab click or
        // refresh changes page while the request is in flight.
        val requestPage = page
        params["page"] = requestPage.toString()
        params["target_level"] = targetLevel.toString()
        lifecycleScope.launch {
            val messages: List<MessageAlarmEntity>? = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getMessageInfoData(params)
            }
            if (messages != null) {
                // A page-1 response ends the refresh and replaces the items. Any later page ends
                // load-more and adds its items to the end.
                if (requestPage == 1) {
                    refreshLayout.finishRefresh()
                    messageAdapter.data.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                messageAdapter.data.addAll(messages)
                messageAdapter.notifyDataSetChanged()
            }
            if (messages == null) {
                if (requestPage == 1) {
                    refreshLayout.finishRefresh(false)
                } else {
                    // Lowers page only if nothing else changed it meanwhile. If load-more to page
                    // 3 fails, page goes back to 2, so the next load-more asks for 3 again. If a
                    // tab had already reset page to 1, it is left alone.
                    if (page == requestPage) page = requestPage - 1
                    refreshLayout.finishLoadMore(false)
                }
            }
            // The empty state depends on what the adapter holds. A failed load-more therefore
            // keeps the existing items on screen.
            val currentData = messageAdapter.data
            if (currentData.isNotEmpty()) {
                hideDataNull()
            } else {
                showDataNull(
                    com.calrofen.common.R.mipmap.icon_data_null_notify,
                    getString(com.calrofen.common.R.string.hint_message_data_null_topMessage_notify),
                    getString(com.calrofen.common.R.string.hint_message_data_null_bottomMessage_notify)
                )
            }
            stopLoading()
        }
    }

    fun setupScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // The position is -1 when no item is visible, such as on an empty list. In that
                // case tvDate keeps its current visibility.
                if (firstVisibleItemPosition != -1) {
                    tvDate.setVisibility(View.VISIBLE)
                    if (firstVisibleItemPosition < messageAdapter.itemCount) {
                        val messageInfoDataEntity = messageAdapter.getItemData(firstVisibleItemPosition)
                        // The item's time is multiplied by 1000 before formatting, e.g. 1700000000
                        // becomes 1700000000000.
                        tvDate.text = TimeUtil.formatYMD(messageInfoDataEntity.time * 1000)
                    }
                    // Hide the floating date once the list is scrolled fully to the top
                    if (firstVisibleItemPosition == 0) {
                        val firstVisibleItemView = layoutManager.findViewByPosition(0)
                        // The date hides only when item 0's top edge is exactly at 0. A partly
                        // scrolled first item keeps it showing, and the next scroll away shows it
                        // again.
                        if (firstVisibleItemView != null && firstVisibleItemView.top == 0) {
                            tvDate.setVisibility(View.GONE)
                        }
                    }
                }
            }
        })
    }
}
