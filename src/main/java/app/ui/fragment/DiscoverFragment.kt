/*
 * Shows a paged list of service entries loaded from the server, with pull-to-refresh and
 * load-more. initView binds the views and creates the adapter, and initListener then adds an item
 * click on that adapter, so initView has to run first. Refresh, load-more and updateFragmentIndex
 * all set page and then call getServiceData. The loading flag keeps a second request from starting
 * while one is running. Each response replaces or extends the adapter's list, closes the matching
 * refresh indicator and switches between the list and the empty state.
 */
package app.ui.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import app.adapter.ServiceInfoAdapter
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class DiscoverFragment : BaseFragment() {

    /**
     * Page number sent with the next request. Refresh and updateFragmentIndex set it to 1,
     * load-more adds one, and a failed load-more subtracts one again so a retry asks for the same
     * page.
     */
    private var page = 1

    /**
     * True from just before a request is launched until its result has been handled; every branch
     * of the coroutine clears it at the end.
     */
    private val loading = AtomicBoolean(false)

    private lateinit var lineLayout: LinearLayout

    private lateinit var rvHistory: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var adapter: ServiceInfoAdapter

    private lateinit var loadDataUI: View

    override fun getLayoutRes(): Int {
        return R.layout.fragment_discover
    }

    override fun initListener(view: View) {
        super.initListener(view)

        adapter.setOnItemClickListener { position, _ ->
            adapter.getItemData(position).apply {
                // Opens the url of the tapped row in a web view; the position indexes the
                // adapter's current list.
                CommonUtil.openWebView(url, activity)
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        hideDataNull()

        lineLayout = view.findViewById(R.id.lineLayout)

        loadDataUI = view.findViewById(R.id.loadDataUI)

        // Posting defers the padding until the view is attached, when the status bar height can be
        // applied.
        lineLayout.post {
            adjustLineLayoutPadding()
        }

        rvHistory = view.findViewById(R.id.rvHistory)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        adapter = ServiceInfoAdapter(context, 0)
        rvHistory.layoutManager = LinearLayoutManager(context)
        rvHistory.adapter = adapter
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        CommonAnalytics.logEvent("promotion_service")
    }

    private fun initRefreshLayout() {
        refreshLayout.setRefreshHeader(ClassicsHeader(activity))
        refreshLayout.setRefreshFooter(ClassicsFooter(activity))

        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)

        refreshLayout.setOnRefreshListener { onRefresh(it) }
        refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
    }

    override fun updateFragmentIndex() {
        super.updateFragmentIndex()

        val index = CommonCacheManager.getHomeFragmentIndex()
        // Reloads from page 1 only when the cached home index equals 3 and no request is running.
        if (index != 3 || loading.get()) {
            return
        }

        page = 1
        getServiceData()
    }

    private fun onRefresh(refreshlayout: RefreshLayout) {
        if (loading.get()) {
            // Closes the header at once so its spinner doesn't wait on a request that belongs to
            // another gesture.
            refreshLayout.finishRefresh(true)
            return
        }
        page = 1
        // Empties the list before fetching, so the rows disappear while page 1 loads.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        getServiceData()
    }

    private fun onLoadMore(refreshlayout: RefreshLayout) {
        if (loading.get()) {
            refreshLayout.finishLoadMore(true)
            return
        }
        // The page moves forward before the fetch; a failed fetch steps it back in the coroutine.
        page++
        getServiceData()
    }

    fun getServiceData() {
        if (loading.get()) {
            // With a request already running, closes whichever indicator matches the current page
            // and returns.
            if (page == 1) {
                refreshLayout.finishRefresh(true)
            } else {
                refreshLayout.finishLoadMore(true)
            }
            return
        }
        loading.set(true)
        val params = ApiManagerCommon.getCommonParams().apply {
            // The page goes in as text with the common parameters, e.g. page 2 is sent as "2".
            this["page"] = page.toString()
        }

        lifecycleScope.launch {
            val data = RetrofitManager.requestKotlin { ApiServiceHolder.service.getServiceList(params) }
            // A null result is treated as a failed request.
            if (data != null) {
                // Page 1 replaces the list and later pages append, e.g. 10 items from page 3 added
                // to 20 shown give 30 rows.
                if (page == 1) {
                    refreshLayout.finishRefresh()
                    adapter.data.clear()
                } else {
                    refreshLayout.finishLoadMore()
                }
                adapter.data.addAll(data)
                adapter.notifyDataSetChanged()
            } else if (page == 1) {
                refreshLayout.finishRefresh(false)
            } else {
                refreshLayout.finishLoadMore(false)
                page--
            }

            // The empty state follows the list size after every outcome, success or failure.
            if (adapter.data.isNotEmpty()) {
                hideDataNull()
            } else {
                showDataNull()
            }

            loading.set(false)

            // The loading view is hidden after the first response, whether it succeeded or not.
            loadDataUI.visibility = View.GONE
        }
    }

    private fun adjustLineLayoutPadding() {
        // Top padding equals the status bar height so the content starts below it; context!!
        // throws if the fragment is not attached.
        lineLayout.setPadding(0, CommonUtil.getStatusBarHeight(context!!), 0, 0)
    }

}
