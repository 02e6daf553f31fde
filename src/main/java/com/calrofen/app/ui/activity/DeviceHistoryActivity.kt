/*
 * Shows the user's device history as a paged list and lets them unbind a device. Pull-to-refresh
 * sets the shared page counter to 1 and load-more increments it. Each fetch keeps the page it
 * asked for, so page 1 replaces the adapter data, later pages append to it, and a failed load-more
 * can roll the counter back. Tapping a row opens a warning dialog and then a confirmation dialog
 * before unbinding. A long press opens the message screen, and its result triggers a reload from
 * page 1.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DeviceHistoryAdapter
import app.bloodsugar.BleDeviceManager
import app.bloodsugar.BloodSugarRepository
import com.calrofen.app.R
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

class DeviceHistoryActivity : BaseActivity() {
    //  设备列表view
    private lateinit var recyclerView: RecyclerView

    //  设备列表适配器
    private lateinit var adapter: DeviceHistoryAdapter

    private lateinit var refreshLayout: SmartRefreshLayout

    /**
     * The next page to request. Refresh, load-more, the message-screen result and a successful
     * unbind all change it.
     */
    private var page :Int = 1

    /**
     * 打开设备消息页面并接收返回结果
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            result ->
        if (result.data != null && result.data!!.getStringExtra("message") != null){
            page = 1
            getDeviceHistoryData()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_device_history
    }

    override fun initListener() {
        super.initListener()

        // The chain is: tap, then showUnbindWarnDialog, whose confirm opens
        // showUnbindConfirmDialog, whose confirm calls unbindDevice.
        adapter.setOnItemClickListener { _, _ ->
            showUnbindWarnDialog()
        }

        // Passes the long-pressed item to DeviceMessageActivity as JSON under "data" and waits for
        // its result.
        adapter.setOnItemLongListener { position, _ ->
            resultLauncher.launch(Intent(mContext, DeviceMessageActivity::class.java).putExtra("data", Gson().toJson(
                adapter.getItemData(position))))
        }
    }
    
    override fun initData() {
        super.initData()

        // The coroutine in getDeviceHistoryData calls stopLoading when the request finishes,
        // whether it succeeded or failed.
        startLoading()
        getDeviceHistoryData()
    }

    override fun initView() {
        super.initView()

        //  设置标题
        setTitleName(com.calrofen.common.R.string.user_fragment_option_name1)

        //  初始化view
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).also{
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = DeviceHistoryAdapter(mContext)
        }
        // The cast holds because the same RecyclerView was given a DeviceHistoryAdapter just
        // above.
        adapter = recyclerView.adapter as DeviceHistoryAdapter
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout()

        //  添加埋点
        CommonAnalytics.logEvent("device_management_record")
    }

    /**
     * 设置刷新布局
     */
    fun initRefreshLayout(){
        refreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener {
            page = 1
            getDeviceHistoryData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The counter moves forward before the request is sent. If the request fails,
            // getDeviceHistoryData moves it back.
            page++
            getDeviceHistoryData()
        }
    }

    /**
     * 获取历史设备列表
     */
    private fun getDeviceHistoryData(){
        val param: HashMap<String, String> = ApiManagerCommon.getCommonParams()
        // Keeps the page this request asked for, because page can change while the request is in
        // flight. For example, the user loads more (page 3) and then refreshes (page 1) before
        // page 3 returns. Page 3's reply still ends load-more and appends, rather than ending the
        // refresh.
        val requestPage = page
        param["page"] = requestPage.toString()

        lifecycleScope.launch {
            val data = RetrofitManager.requestKotlin { ApiServiceHolder.service.getDeviceList(param) }

            //  数据有效-显示数据
            if (data != null){
                // The first page replaces the list, and any later page appends to it.
                if (requestPage == 1){
                    refreshLayout.finishRefresh()
                    adapter.data.clear()
                }else{
                    refreshLayout.finishLoadMore()
                }

                adapter.data.addAll(data)
                adapter.notifyDataSetChanged()
            }else{
                if (requestPage == 1){
                    refreshLayout.finishRefresh(false)
                }else{
                    refreshLayout.finishLoadMore(false)
                    // Rolls back only when no newer action has moved the counter. For example, if
                    // page 3 fails while page is still 3, page becomes 2 and the next load-more
                    // asks for 3 again. If a refresh has already set page to 1, it stays 1.
                    if (page == requestPage) page = requestPage - 1
                }
            }

            stopLoading()
            // Decided from the adapter contents, so a failed refresh with rows already shown keeps
            // those rows and hides the empty view.
            if (adapter.data.isNotEmpty()){
                hideDataNull()
            }else{
                showDataNull(com.calrofen.common.R.mipmap.icon_data_null_device,
                    getString(com.calrofen.common.R.string.hint_message_data_null_topMessage_device),
                    getString(com.calrofen.common.R.string.hint_message_data_null_bottomMessage_device))
            }
        }
    }

    //  显示解绑确认弹窗
    private fun showUnbindConfirmDialog(){
        CommDialog(mContext).also {
            it.setMessage(mContext.getString(com.calrofen.common.R.string.hint_message_unbind_device_confirm))
            it.setOnSelectListener(object: OnSelectListener {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onConfirm() {
                    super.onConfirm()

                    //  调用解绑
                    unbindDevice()
                }
            })
        }.show()
    }

    //  显示解绑提示弹窗
    private fun showUnbindWarnDialog(){
        CommDialog(mContext).also {
            it.setMessage(mContext.getString(com.calrofen.common.R.string.hint_message_unbind_device_warn))
            it.setOnSelectListener(object: OnSelectListener {
                override fun onCancel() {
                    super.onCancel()
                }

                override fun onConfirm() {
                    super.onConfirm()

                    //  显示解绑确认提示
                    showUnbindConfirmDialog()
                }
            })
        }.show()
    }

    //  调用解绑设备
    private fun unbindDevice(){
        startLoading()

        val params: HashMap<String, String> = ApiManagerCommon.getCommonParams()
        lifecycleScope.launch {
            AppLogUtil.printMessage("用户手动解除设备绑定，设备列表界面")

            // The block runs only when the unbind call returns a non-null result. On failure the
            // page and cache stay as they are, but stopLoading and the upload below still run.
            RetrofitManager.requestKotlin { ApiServiceHolder.service.unbindDevice(params) }?.let {
                page = 1

                //  清除已绑定设备信息；重置其他信息
                CommonCacheManager.setDeviceInfo(DeviceEntity())
                BleDeviceManager.disconnect()
                // The reload starts its own request and calls stopLoading again when it finishes.
                getDeviceHistoryData()
                CommonUtil.sendUpdateAppWidgetBroadcast()

                //  添加埋点
                CommonAnalytics.logEvent("unbind_device", Pair("type", "用户主动"))
            }

            stopLoading()
            // Runs whether or not the unbind succeeded.
            BloodSugarRepository.instance.uploadPendingData()
        }
    }
}
