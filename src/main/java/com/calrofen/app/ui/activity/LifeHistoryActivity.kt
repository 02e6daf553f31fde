/*
 * Shows one day's life-history records in a list. The day picker's listener and every onResume
 * pass a day timestamp to getLifeHistory. That method sends the day's start and end bounds, in
 * seconds, to the life-history service inside lifecycleScope. It then puts any returned records
 * into the adapter and shows the empty-state view when the adapter holds no items.
 */
package com.calrofen.app.ui.activity

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.LifeHistoryDayEntity
import com.calrofen.common.adapter.ItemLifeHistoryAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineSelectSingleDayView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

class LifeHistoryActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var historyAdapter: ItemLifeHistoryAdapter
    lateinit var lineSelectTime: LineSelectSingleDayView

    override fun getContentView(): Int {
        return R.layout.activity_life_history
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.user_fragment_life_name)
        recyclerView = findViewById(R.id.recyclerView)
        lineSelectTime = findViewById(R.id.lineSelectTime)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        historyAdapter = ItemLifeHistoryAdapter(mContext)
        recyclerView.adapter = historyAdapter
        CommonAnalytics.logEvent("life_record")
    }

    override fun initListener() {
        super.initListener()
        lineSelectTime.setDaySelectListener { timeStart ->
            getLifeHistory(timeStart)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume with the picker's current selection, so coming back to this
        // screen fetches the selected day again.
        getLifeHistory(lineSelectTime.timeSelect)
    }

    fun getLifeHistory(timeStart: Long) {
        val params = ApiManagerCommon.getCommonParams()
        // Both bounds are divided by 1000 and sent as whole numbers, e.g. 1700000000000 becomes
        // "1700000000".
        params["start_time"] = (TimeUtil.getTimeStartFromDay(timeStart) / 1000).toString()
        params["end_time"] = (TimeUtil.getTimeEndFromDay(timeStart) / 1000).toString()
        lifecycleScope.launch {
            startLoading()
            val lifeHistory: LifeHistoryDayEntity? = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getLifeHistoryDay(params)
            }
            // A null result leaves the adapter's previous list in place, so the empty-state check
            // below then judges the earlier day's data.
            if (lifeHistory != null) {
                historyAdapter.setDataList(lifeHistory.lifeData)
            }
            if (historyAdapter.itemCount > 0) {
                hideDataNull()
            } else {
                showDataNull(
                    com.calrofen.common.R.mipmap.icon_data_null_event,
                    getString(com.calrofen.common.R.string.hint_message_data_null_topMessage_event),
                    getString(com.calrofen.common.R.string.hint_message_data_null_bottomMessage_event)
                )
            }
            // Pairs with startLoading above and runs once the request has returned, whether or not
            // data arrived.
            stopLoading()
        }
    }
}
