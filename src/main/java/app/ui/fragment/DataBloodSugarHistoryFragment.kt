/*
 * Shows a paged list of blood sugar reports in a RecyclerView wrapped in a pull-to-refresh layout.
 * A pull-down or an index update resets the shared page counter to 1 and clears the adapter. A
 * pull-up increments the counter. Every path then calls loadDeviceHistory, which fetches that page
 * in lifecycleScope and appends the results. The page value at completion decides whether the
 * refresh header or the load-more footer is closed.
 */
package app.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.adapter.ItemBloodSugarHistoryAdapter
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.RetrofitManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.calrofen.app.https.ApiServiceHolder
import kotlinx.coroutines.launch

class DataBloodSugarHistoryFragment : BaseFragment() {
    /**
     * One-based page number of the next request. It is set to 1 on every reset and stepped back by
     * one when a later page fails.
     */
    private var page: Int = 1
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var adapter: ItemBloodSugarHistoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadDataUI: View

    override fun getLayoutRes(): Int {
        return com.calrofen.app.R.layout.fragment_data_blood_sugar_history
    }

    override fun initView(view: View) {
        super.initView(view)
        recyclerView = view.findViewById(com.calrofen.app.R.id.recyclerView)
        loadDataUI = view.findViewById(com.calrofen.app.R.id.loadDataUI)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        this@DataBloodSugarHistoryFragment.adapter = ItemBloodSugarHistoryAdapter(context)
        recyclerView.adapter = this@DataBloodSugarHistoryFragment.adapter

        refreshLayout = view.findViewById(com.calrofen.app.R.id.refreshLayout)
        setupRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        CommonAnalytics.logEvent("device_data_statistics")
    }

    /**
     * Repeats the pull-down reset and also shows the loading view, which loadDeviceHistory hides
     * once the request finishes.
     */
    override fun updateFragmentIndex() {
        super.updateFragmentIndex()
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadDataUI.visibility = View.VISIBLE
        loadDeviceHistory()
    }

    private fun loadDeviceHistory() {
        // Skip loading unless both the home and the data fragment index are 2
        if (CommonCacheManager.getHomeFragmentIndex() != 2 || CommonCacheManager.getDataFragmentIndex() != 2)
            return
        val params = ApiManagerCommon.getCommonParams()
        params["page"] = page.toString()
        lifecycleScope.launch {
            // A null result is handled below as a failed request.
            val bloodSugarHistoryList = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getReportList(params)
            }
            if (bloodSugarHistoryList != null) {
                // Page 1 means a reset or pull-down started this request, so the header is closed.
                // Any other page came from a pull-up, so the footer is closed.
                if (page == 1) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                }
                // Results are appended, not replaced, so a fresh load depends on the earlier clear
                // to avoid duplicates. For example, page 1 with 10 items followed by page 2 with
                // 10 items shows 20 rows.
                adapter.data.addAll(bloodSugarHistoryList)
                adapter.notifyDataSetChanged()
                // The empty state checks the whole list, so an empty later page still leaves the
                // earlier rows visible.
                if (!adapter.data.isEmpty()) {
                    hideDataNull()
                } else {
                    showDataNull(
                        iconRes = R.mipmap.icon_data_null_report,
                        messageBlack = getString(R.string.hint_message_data_null_topMessage_report),
                        messageGray = getString(R.string.hint_message_data_null_bottomMessage_report)
                    )
                }
                loadDataUI.visibility = View.GONE
            } else {
                if (page == 1) {
                    refreshLayout.finishRefresh(false)
                } else {
                    refreshLayout.finishLoadMore(false)
                    // Undoes the increment from loadNextPage, so the next pull-up asks for the
                    // same page again. For example, if page 3 fails, the counter returns to 2 and
                    // the retry requests 3.
                    page--
                }
                loadDataUI.visibility = View.GONE
            }
        }
    }

    private fun setupRefreshLayout() {
        refreshLayout.setRefreshHeader(ClassicsHeader(activity))
        refreshLayout.setRefreshFooter(ClassicsFooter(activity))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Pull-down goes to refreshFirstPage and pull-up goes to loadNextPage.
        refreshLayout.setOnRefreshListener { refreshlayout -> refreshFirstPage(refreshlayout) }
        refreshLayout.setOnLoadMoreListener { refreshlayout -> loadNextPage(refreshlayout) }
    }

    private fun refreshFirstPage(refreshlayout: RefreshLayout) {
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadDeviceHistory()
    }

    private fun loadNextPage(refreshlayout: RefreshLayout) {
        // The counter is incremented before the request, and loadDeviceHistory rolls it back if
        // the request fails.
        page++
        loadDeviceHistory()
    }
}
