/*
 * Shows a paged list of glucose readings for one device and lets the user export them as a
 * spreadsheet file to share. initView builds the list and the pull-to-refresh layout, initData
 * reads the device id and starts loading the first page, and each refresh or load-more gesture
 * sets page before calling getBloodSugarData. That method fills the shared adapter rows and, once
 * any rows exist, turns on the title-bar export action. The export downloads the file on the IO
 * dispatcher and passes its saved path to ShareFileUtils.
 */
package com.calrofen.common.ui.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.Listener.OnUploadFileListener
import com.calrofen.common.adapter.ItemBloodSugarInfoAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.FileUtils
import com.calrofen.common.util.ShareFileUtils
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BloodSugarDataActivity : BaseActivity() {

    /**
     * Next page to request, starting at 1; load-more raises it before a request, and a failed
     * load-more lowers it back.
     */
    private var page = 1
    /**
     * Stays zero when the intent carries no device_id extra, and initData then loads nothing.
     */
    private var deviceId: Int = 0
    private lateinit var adapter: ItemBloodSugarInfoAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return R.layout.activity_blood_sugar_data
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getIntExtra("device_id",0)
        // adapter is lateinit, so initView must have assigned it before this runs or the clear
        // throws; a missing or non-positive id leaves the list untouched.
        if (deviceId>0){
            page = 1
            adapter.data.clear()
            startLoading()
            getBloodSugarData()
        }
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.blood_sugar_list_title)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = ItemBloodSugarInfoAdapter(mContext)
        recyclerView.adapter = adapter

        refreshLayout = findViewById(R.id.refreshLayout)
        initRefreshLayout()
        CommonAnalytics.logEvent("glucose_data_list")
    }

    private fun getBloodSugarData() {
        // Shows the default empty-state view while the first rows are still on their way.
        if (adapter.data.isEmpty()) showDataNull()
        lifecycleScope.launch {
            val params = ApiManagerCommon.getCommonParams()
            params["device_id"] = deviceId.toString()
            // The page is captured at launch so the reply is handled as the refresh or load-more
            // that asked for it, even if page changes while the request is in flight.
            val requestPage = page
            params["page"] = requestPage.toString()
            // When following another user, rows are fetched for that user's id instead of the
            // signed-in user's.
            if (CommonCacheManager.isUserFollowTag()) {
                params["uid"] = CommonCacheManager.getUserInfoFriendValue().id.toString()
            } else {
                params["uid"] = CommonCacheManager.getUserInfoValue().id.toString()
            }
            val entity = RetrofitManager.requestKotlin { ApiManagerCommon.apiService.getBloodSugarDataFromDeviceIdKotlin(params) }
            entity?.let {
                if (it.list != null) {
                    // Page 1 replaces all rows and later pages append; for example, page 2
                    // returning 20 readings after 20 from page 1 gives 40 rows.
                    if (requestPage == 1) {
                        refreshLayout.finishRefresh()
                        adapter.data.clear()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    adapter.data.addAll(it.list!!)
                    adapter.notifyDataSetChanged()
                }
                stopLoading()
                if (adapter.data.isNotEmpty()) {
                    hideDataNull()
                } else {
                    showDataNull(
                        R.mipmap.icon_data_null_device,
                        getString(R.string.hint_message_data_null_topMessage_report),
                        getString(R.string.hint_message_data_null_bottomMessage_report)
                    )
                }
                // The export action is only added once rows exist; it is not removed here when the
                // list turns out empty.
                initExportBtnUI()
            }
            // A failed request or a null list ends the refresh or load-more as failed and leaves
            // the current rows in place.
            if (entity?.list == null) {
                if (requestPage == 1) {
                    refreshLayout.finishRefresh(false)
                } else {
                    refreshLayout.finishLoadMore(false)
                    // Rolls the counter back so the next load-more asks for the same page again,
                    // e.g. a failed page 3 leaves page at 2; if another gesture has already
                    // changed page, it is left alone.
                    if (page == requestPage) page = requestPage - 1
                }
            }
            stopLoading()
        }
    }

    private fun initExportBtnUI() {
        if (adapter.itemCount > 0) {
            setTitleRightName(R.string.common_export)
            setTitleRightColor(R.color.homeColor)
            setTitleRightSl { exportBloodSugarData() }
        }
    }

    private fun exportBloodSugarData() {
        // 启动协程
        lifecycleScope.launch() {
            // 准备参数
            val params = ApiManagerCommon.getCommonParams()
            params["device_id"] = deviceId.toString()
            // The glucose unit always comes from the signed-in user's settings, even when
            // exporting a followed user's data.
            params["bs_unit"] = CommonCacheManager.getUserInfoValue().bs_unit.toString()
            // The file is named nickname-deviceId-data.xlsx, so device 12 gives a name ending in
            // -12-data.xlsx, and a null nickname is treated as empty.
            val fileName: String
            // 设置用户信息相关参数
            if (CommonCacheManager.isUserFollowTag()) {
                params["uid"] = CommonCacheManager.getUserInfoFriendValue().id.toString()
                fileName = CommonCacheManager.getUserInfoFriendValue().nickname.orEmpty() + "-" + deviceId + "-data.xlsx"
            } else {
                params["uid"] = CommonCacheManager.getUserInfoValue().id.toString()
                fileName = CommonCacheManager.getUserInfoValue().nickname.orEmpty() + "-" + deviceId + "-data.xlsx"
            }
            try {
                // 显示加载动画（UI线程）
                startLoading()
                // 在IO线程执行网络请求和文件保存（耗时操作）
                val (saveSuccess, filePath, errorMsg) = withContext(Dispatchers.IO) {
                    var success = false
                    var path: String? = null
                    try {
                        // 1. 调用接口获取文件响应体
                        val responseBody = ApiManagerCommon.apiService.bloodSugarExport(params)
                        // 2. 保存文件（在 IO 线程执行）
                        FileUtils.saveFileToStorage(
                            responseBody.byteStream(), // 在 IO 线程读取字节
                            fileName,
                            object : OnUploadFileListener {
                                override fun onSuccess(result: String?) {
                                    success = true
                                    path = result
                                }

                                override fun onFailed() {
                                    success = false
                                }
                            }
                        )
                        // success and path are read as soon as saveFileToStorage returns, so only
                        // a listener call made before that return counts; otherwise the export is
                        // treated as failed.
                        Triple(success, path, null)
                    } catch (e: Exception) {
                        // 4. 处理异常
                        Triple(success, path, "接口请求失败：${e.message}")
                    }
                }
                // 回到主线程处理结果（更新 UI）
                if (saveSuccess && filePath != null) {
                    ShareFileUtils.shareFile(mContext, filePath!!)
                } else {
                    BluetoothLogUtil.printMessage("导出失败")
                    ToastUtil.showToast(R.string.common_network_error)
                }
            } catch (e: Exception) {
                // Catches failures raised outside the IO block, such as from shareFile, and
                // reports them the same way as a failed save.
                BluetoothLogUtil.printMessage("导出异常：${e.message}")
                ToastUtil.showToast(R.string.common_network_error)
            } finally {
                // 无论成功失败，都隐藏加载动画
                stopLoading()
            }
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Refresh empties the list on screen before the request is sent.
        refreshLayout.setOnRefreshListener {
            page = 1
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            getBloodSugarData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The counter is raised before the request, and getBloodSugarData rolls it back if
            // this page fails.
            page++
            getBloodSugarData()
        }
    }

}
