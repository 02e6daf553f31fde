/*
 * Shows multi-day blood sugar statistics for a day range picked in a selector view, spread across
 * several chart and summary views. initView binds the views to lateinit fields, and initListener
 * registers the selector callback. That callback stores the range and calls
 * loadBloodSugarMultiDays, which only runs while cached tab indices point at this screen. It sends
 * the range in seconds through Retrofit inside lifecycleScope and hands each field of the response
 * to its view. updateFragmentIndex repeats the last request with the stored range.
 */
package app.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.R
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineBarChartAverageView
import com.calrofen.common.ui.view.LineBarChartDayFluctuationView
import com.calrofen.common.ui.view.LineBarChartLowHighEventView
import com.calrofen.common.ui.view.LineBloodSugarTIRView
import com.calrofen.common.ui.view.LineChartAGPView
import com.calrofen.common.ui.view.LineChartManyDaysView
import com.calrofen.common.ui.view.LineManyDayDataTraceView
import com.calrofen.common.ui.view.LineSelectManyDayView
import com.calrofen.common.ui.view.LineTitleSubtitleDataUnitView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

class DataManyDaysFragment : BaseFragment() {

    /**
     * Last selected range in milliseconds; both stay 0 until the selector first reports a range,
     * and updateFragmentIndex passes them on as they are.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    private lateinit var tsDataTIR: LineTitleSubtitleDataUnitView

    private lateinit var tsDataGMI: LineTitleSubtitleDataUnitView

    private lateinit var lineTIR: LineBloodSugarTIRView

    private lateinit var lineDataTrace: LineManyDayDataTraceView

    private lateinit var lineChartAGP: LineChartAGPView

    private lateinit var lineChartManyDay: LineChartManyDaysView

    private lateinit var barchartAverage: LineBarChartAverageView

    private lateinit var lineDayFluctuation: LineBarChartDayFluctuationView

    private lateinit var lineSelectTime: LineSelectManyDayView

    private lateinit var barchartLowHighEvent: LineBarChartLowHighEventView
    override fun getLayoutRes(): Int =
        R.layout.fragment_data_many_days


    /**
     * Every lateinit view below must be bound here before the listener or a load touches it;
     * otherwise access throws UninitializedPropertyAccessException.
     */
    override fun initView(view: View) {
        super.initView(view)
        tsDataTIR = view.findViewById(R.id.tsDataTIR)
        tsDataGMI = view.findViewById(R.id.tsDataGMI)
        lineTIR = view.findViewById(R.id.lineTIR)
        lineDataTrace = view.findViewById(R.id.lineDataTrace)
        lineChartAGP = view.findViewById(R.id.lineChartAGP)
        lineChartManyDay = view.findViewById(R.id.lineChartManyDay)
        barchartAverage = view.findViewById(R.id.barchartAverage)
        lineDayFluctuation = view.findViewById(R.id.lineDayFluctuation)
        lineSelectTime = view.findViewById(R.id.lineSelectTime)
        barchartLowHighEvent = view.findViewById(R.id.barchartLowHighEvent)
    }

    /**
     * Logs the analytics event on every resume, not only the first display.
     */
    override fun onResume() {
        super.onResume()
        /**
         * 日志事件
         */
        CommonAnalytics.logEvent("multi_day_data_statistics")

    }

    override fun initListener(view: View) {
        super.initListener(view)
        lineSelectTime.setDaySelectListener { timeStart, timeEnd ->
            startTime = timeStart
            endTime = timeEnd
            loadBloodSugarMultiDays(timeStart, timeEnd)
        }
    }

    /**
     * 加载血糖多日信息
     *
     */
    private fun loadBloodSugarMultiDays(timeStart: Long, timeEnd: Long) {
        //确保当前在首页
        if (CommonCacheManager.getHomeFragmentIndex() == 2
            && CommonCacheManager.getDataFragmentIndex() == 1
        ) {
            // Reached only when the cached home index is 2 and the data index is 1; otherwise the
            // call returns without a request and the views keep their content.
            val stringStringHashMap = ApiManagerCommon.getCommonParams()
            val startDayTime = TimeUtil.getTimeStartFromDay(timeStart)
            // Day bounds are converted from milliseconds to whole seconds by integer division,
            // e.g. 1700000000123 ms becomes "1700000000".
            stringStringHashMap["start_time"] = (startDayTime / 1000).toString() + ""
            val endFromDay = TimeUtil.getTimeEndFromDay(timeEnd)
            stringStringHashMap["end_time"] = (endFromDay / 1000).toString() + ""
            // Cancelling the earlier job first keeps a slower, older response from overwriting
            // views after a newer range was chosen; lifecycleScope also cancels it when the
            // lifecycle is destroyed.
            requestJob?.cancel()
            requestJob = lifecycleScope.launch {
                val bloodSugarMultiDaysEntity =
                    RetrofitManager.requestKotlin {
                        ApiServiceHolder.service.getBloodSugarMultiDays(stringStringHashMap)
                    }

                // If requestKotlin yields null, no view is updated.
                bloodSugarMultiDaysEntity?.let {
                    //覆盖率
                    tsDataTIR.setValue(bloodSugarMultiDaysEntity.coverage)
                    //血糖管理指标
                    tsDataGMI.setValue(bloodSugarMultiDaysEntity.gmi)

                    // Coverage was already set two lines above; this branch overrides it with "--"
                    // whenever gmi is "--", so coverage is shown only alongside a GMI value.
                    if ("--" == bloodSugarMultiDaysEntity.gmi) {
                        //如果gmi没有，则覆盖率也没有
                        tsDataTIR.setValue("--")
                    } else {
                        tsDataTIR.setValue(bloodSugarMultiDaysEntity.coverage)
                    }
                    //目标范围内时间
                    lineTIR.updateDataTIR(bloodSugarMultiDaysEntity.tir)
                    //数据跟踪
                    lineDataTrace.updateDataUI(
                        bloodSugarMultiDaysEntity.sd,
                        bloodSugarMultiDaysEntity.cv,
                        bloodSugarMultiDaysEntity.mage,
                        bloodSugarMultiDaysEntity.modd
                    )
                    //AGP
                    lineChartAGP.updateDataUI(bloodSugarMultiDaysEntity.envelope)
                    //多天折线图
                    if (bloodSugarMultiDaysEntity.dataLine.isNullOrEmpty()
                    ) {
                        // A null or empty dataLine becomes a new empty list, so the chart always
                        // receives a non-null list and shows no lines.
                        lineChartManyDay.updateUIData(ArrayList())
                    } else {
                        lineChartManyDay.updateUIData(bloodSugarMultiDaysEntity.dataLine)
                    }
                    //时间点平均值
                    barchartAverage.updateDataUI(bloodSugarMultiDaysEntity.timePoint)
                    //日内波动
                    lineDayFluctuation.updateDataUI(bloodSugarMultiDaysEntity.wave)
                    //血糖高低事件
                    barchartLowHighEvent.updateDataUI(bloodSugarMultiDaysEntity.events)

                }
            }

        }
    }

    /**
     * Reloads with the stored range whenever the fragment index changes; the tab check inside
     * loadBloodSugarMultiDays decides whether a request actually goes out.
     */
    override fun updateFragmentIndex() {
        super.updateFragmentIndex()
        loadBloodSugarMultiDays(startTime, endTime)
    }
}
