/*
 * Shows a multi-day glucose summary for one device over a time range passed in the launching
 * intent. initView binds every chart and row view, and initData then reads the range, sensor code
 * and usage time, sets a date-range title and sends one network request. The response is fanned
 * out to the bound views inside lifecycleScope, so the views must be bound before initData runs.
 * If the request returns null, no view is updated.
 */
package com.calrofen.common.ui.activity

import androidx.lifecycle.lifecycleScope
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.ItemDeviceInfoView
import com.calrofen.common.ui.view.LineBarChartAverageView
import com.calrofen.common.ui.view.LineBarChartDayFluctuationView
import com.calrofen.common.ui.view.LineBarChartLowHighEventView
import com.calrofen.common.ui.view.LineBloodSugarTIRView
import com.calrofen.common.ui.view.LineChartAGPView
import com.calrofen.common.ui.view.LineChartManyDaysView
import com.calrofen.common.ui.view.LineManyDayDataTraceView
import com.calrofen.common.ui.view.LineTitleSubtitleDataUnitView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

/** 多日数据 */
class DeviceDataActivity : BaseActivity() {
    lateinit var tsDataTIR: LineTitleSubtitleDataUnitView
    lateinit var tsDataGMI: LineTitleSubtitleDataUnitView
    lateinit var lineTIR: LineBloodSugarTIRView
    lateinit var lineDataTrace: LineManyDayDataTraceView
    lateinit var lineChartAGP: LineChartAGPView
    lateinit var lineChartManyDay: LineChartManyDaysView
    lateinit var barchartAverage: LineBarChartAverageView
    lateinit var lineDayFluctuation: LineBarChartDayFluctuationView
    private lateinit var lineSensorCode: ItemDeviceInfoView
    private lateinit var lineUsageTime: ItemDeviceInfoView
    /**
     * Range bounds in seconds as read from the intent extras; each is 0 when its extra is missing.
     */
    private var timeStart = 0L
    private var timeEnd = 0L
    lateinit var barchartLowHighEvent: LineBarChartLowHighEventView

    override fun getContentView(): Int {
        return R.layout.activity_device_data
    }

    override fun initView() {
        super.initView()
        tsDataTIR = findViewById(R.id.tsDataTIR)
        tsDataGMI = findViewById(R.id.tsDataGMI)
        lineTIR = findViewById(R.id.lineTIR)
        lineDataTrace = findViewById(R.id.lineDataTrace)
        lineChartAGP = findViewById(R.id.lineChartAGP)
        lineChartManyDay = findViewById(R.id.lineChartManyDay)
        barchartAverage = findViewById(R.id.barchartAverage)
        lineDayFluctuation = findViewById(R.id.lineDayFluctuation)
        lineSensorCode = findViewById(R.id.lineSensorCode)
        lineUsageTime = findViewById(R.id.lineUsageTime)
        barchartLowHighEvent = findViewById(R.id.barchartLowHighEvent)
    }

    override fun initData() {
        super.initData()

        timeStart = intent.getLongExtra("timeStart", 0)
        timeEnd = intent.getLongExtra("timeEnd", 0)
        lineSensorCode.setValue(intent.getStringExtra("sn") ?: "")
        lineUsageTime.setValue(intent.getStringExtra("usageTime") ?: "")
        // The extras hold seconds, so they are multiplied by 1000 for the formatters. The start is
        // shown with year, month and day, and the end with month and day only.
        setTitleName(TimeUtil.formatYMD(timeStart * 1000) + " - " + TimeUtil.formatMD(timeEnd * 1000))
        getBloodSugarMultiDays(timeStart, timeEnd)
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_gray_light
    }

    /**
     * @param day 开始时间戳 s
     * @param endDay 结束时间戳 s
     */
    private fun getBloodSugarMultiDays(day: Long, endDay: Long) {
        val params = ApiManagerCommon.getCommonParams()
        // Both bounds go through TimeUtil's day-start and day-end helpers, and each result is
        // divided by 1000 before it is sent as a string.
        params["start_time"] = (TimeUtil.getTimeStartFromDay(day) / 1000).toString()
        params["end_time"] = (TimeUtil.getTimeEndFromDay(endDay) / 1000).toString()
        params["device_id"] = intent.getStringExtra("device_id") ?: ""

        // With the follow tag set, the uid comes from the friend user info; otherwise it is the
        // signed-in user's own id.
        if (CommonCacheManager.isUserFollowTag()) {
            params["uid"] = CommonCacheManager.getUserInfoFriendValue().id.toString()
        } else {
            params["uid"] = CommonCacheManager.getUserInfoValue().id.toString()
        }
        // The request runs in lifecycleScope, so it is cancelled with the activity and the view
        // updates below run only while the activity's scope is alive.
        lifecycleScope.launch {
            val entity = RetrofitManager.requestKotlin {
                ApiManagerCommon.apiService.getBloodSugarMultiDays(params)
            }
            if (entity != null) {
                tsDataTIR.setValue(entity.coverage)
                tsDataGMI.setValue(entity.gmi)
                // When GMI comes back as "--", the TIR coverage row also shows "--", overriding
                // the coverage value set just above.
                if ("--" == entity.gmi) {
                    tsDataTIR.setValue("--")
                } else {
                    tsDataTIR.setValue(entity.coverage)
                }
                lineTIR.updateDataTIR(entity.tir)
                lineDataTrace.updateDataUI(entity.sd, entity.cv, entity.mage, entity.modd)
                lineChartAGP.updateDataUI(entity.envelope)
                // A null or empty trend list is replaced with a new empty list, so the chart is
                // always handed a non-null list.
                if (entity.dataLine.isNullOrEmpty()) {
                    lineChartManyDay.updateUIData(java.util.ArrayList())
                } else {
                    lineChartManyDay.updateUIData(entity.dataLine)
                }
                barchartAverage.updateDataUI(entity.timePoint)
                lineDayFluctuation.updateDataUI(entity.wave)
                barchartLowHighEvent.updateDataUI(entity.events)
            }
        }
    }
}
