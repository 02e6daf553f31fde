/*
 * Shows a paged report history list with pull-to-refresh and load-more. A single page counter is
 * shared by both listeners and loadData. Refresh resets it to 1 and clears the rows, load-more
 * increments it, and loadData fetches that page and appends the result. A failed load-more steps
 * the counter back, so the next attempt asks for the same page again. initData makes the first
 * request behind a loading indicator.
 */
package com.calrofen.app.ui.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.adapter.ItemBloodSugarHistoryAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.retrofit.RetrofitManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

class ReportHistoryActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ItemBloodSugarHistoryAdapter
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * 1-based page number, sent to the server as a string parameter.
     */
    private var page = 1

    override fun getContentView(): Int {
        return R.layout.activity_report
    }

    override fun initData() {
        super.initData()
        startLoading()
        loadData()
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.common_report)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = ItemBloodSugarHistoryAdapter(mContext)
        recyclerView.adapter = adapter

        initRefreshLayout()

        CommonAnalytics.logEvent("device_report_record")
    }

    private fun initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        
        refreshLayout.setOnRefreshListener {
            page = 1
            // Rows are cleared before the request, so old data disappears even if the refresh then
            // fails.
            adapter.getData().clear()
            adapter.notifyDataSetChanged()
            loadData()
        }
        
        refreshLayout.setOnLoadMoreListener {
            // The increment happens before the request; loadData undoes it if the request fails.
            page++
            loadData()
        }
    }

    /**
     * Common parameters are fetched on each call and given the current page.
     */
    private fun loadData() {
        val params = ApiManagerCommon.getCommonParams()
        params.put("page", page.toString())
        
        lifecycleScope.launch {
            val list = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getReportList(params)
            }
            // A null list is treated as failure. On success, the refresh or load-more animation
            // that matches the page is finished and rows are appended. The empty placeholder
            // depends on the whole adapter, not just this page: an empty page 1 shows it, while an
            // empty later page keeps the existing rows.
            if (list != null) {
                if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                adapter.getData().addAll(list)
                adapter.notifyDataSetChanged()
                if (adapter.getData().isEmpty()) {
                    showDataNull(
                        com.calrofen.common.R.mipmap.icon_data_null_report,
                        getString(com.calrofen.common.R.string.hint_message_data_null_topMessage_report),
                        getString(com.calrofen.common.R.string.hint_message_data_null_bottomMessage_report)
                    )
                } else {
                    hideDataNull()
                }
            } else {
                if (page == 1) refreshLayout.finishRefresh(false) else {
                    refreshLayout.finishLoadMore(false)
                    // Rolls back the load-more increment. For example, if page 3 fails, page
                    // returns to 2, and the next load-more asks for 3 again.
                    page--
                }
            }
            // Runs after both success and failure, including refresh loads that never called
            // startLoading.
            stopLoading()
        }
    }
}
