/*
 * Shows blood sugar data for one selected day in a chart, TIR and average summaries, a TIR
 * breakdown, a data trace and life records. The day starts at the current time when the views are
 * bound, and choosing a day or a call to updateFragmentIndex reloads it. loadBloodSugarData turns
 * the day into a range in seconds and requests it in the lifecycle scope. A returned entity is
 * pushed into every bound view, and nothing loads unless the cached tab indexes point at this
 * page.
 */
package app.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.entity.BloodSugarDayDataEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineBloodSugarTIRView
import com.calrofen.common.ui.view.LineChartSingleDayView
import com.calrofen.common.ui.view.LineLifeHistoryView
import com.calrofen.common.ui.view.LineSelectSingleDayView
import com.calrofen.common.ui.view.LineSingleDayDataTraceView
import com.calrofen.common.ui.view.LineTitleSubtitleDataUnitView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.launch

class DataSingleDayFragment : BaseFragment() {

    /**
     * Any instant inside the chosen day, in milliseconds; the day's start and end are derived from
     * it on each load.
     */
    private var selectedDayMillis = 0L

    private lateinit var tirSummaryView: LineTitleSubtitleDataUnitView
    private lateinit var avgSummaryView: LineTitleSubtitleDataUnitView
    private lateinit var selectTimeView: LineSelectSingleDayView
    private lateinit var chartView: LineChartSingleDayView
    private lateinit var bloodSugarTirView: LineBloodSugarTIRView
    private lateinit var dataTraceView: LineSingleDayDataTraceView
    private lateinit var lifeHistoryView: LineLifeHistoryView

    override fun getLayoutRes(): Int = R.layout.fragment_data_single_day

    override fun initListener(view: View) {
        super.initListener(view)
        // Reads selectTimeView, so initView must have bound it first; reading a lateinit property
        // before assignment throws.
        selectTimeView.setDaySelectListener { time -> setSelectedDay(time) }
    }

    override fun initView(view: View) {
        super.initView(view)
        tirSummaryView = view.findViewById(R.id.tsDataTIR)
        avgSummaryView = view.findViewById(R.id.tsDataAVG)
        selectTimeView = view.findViewById(R.id.lineSelectTime)
        chartView = view.findViewById(R.id.lineChart)
        bloodSugarTirView = view.findViewById(R.id.lineTIR)
        dataTraceView = view.findViewById(R.id.lineDataTrace)
        lifeHistoryView = view.findViewById(R.id.lineLifeHistory)

        selectedDayMillis = System.currentTimeMillis()
        avgSummaryView.setUnit(CommonUtil.getBloodSugarUnit())
    }

    override fun onResume() {
        super.onResume()
        CommonAnalytics.logEvent("daily_data_statistics")
    }

    /**
     * Tab switches reload here; the index check in loadBloodSugarData decides whether anything is
     * fetched.
     */
    override fun updateFragmentIndex() {
        super.updateFragmentIndex()
        loadBloodSugarData()
    }

    private fun loadBloodSugarData() {
        // Only load while this single-day page is the visible data tab
        if (CommonCacheManager.getHomeFragmentIndex() == 2 && CommonCacheManager.getDataFragmentIndex() == 0) {
            val start = TimeUtil.getTimeStartFromDay(selectedDayMillis)
            val end = TimeUtil.getTimeEndFromDay(selectedDayMillis)
            val map = ApiManagerCommon.getCommonParams()
            // The API expects times in seconds
            map["start_time"] = (start / 1000).toString()
            map["end_time"] = (end / 1000).toString()

            // Cancelling the earlier job before launching keeps a slow reply for a previously
            // selected day from overwriting the views after a newer day was picked.
            requestJob?.cancel()
            requestJob = lifecycleScope.launch {
                val entity: BloodSugarDayDataEntity? =
                    RetrofitManager.requestKotlin { ApiServiceHolder.service.getBloodSugarDataDate(map) }
                // A null entity leaves every view showing its previous data.
                entity?.let {
                    chartView.setBloodSugarData(it, start, end)
                    tirSummaryView.setValue(it.tir?.normal)
                    avgSummaryView.setValue(CommonUtil.getBloodSugarValueString(it.average, true))

                    // When the average is the "--" placeholder, the TIR summary also shows "--",
                    // replacing the value set above.
                    if ("--" == it.average) {
                        tirSummaryView.setValue("--")
                    } else {
                        tirSummaryView.setValue(it.tir?.normal)
                    }
                    avgSummaryView.setUnit(CommonUtil.getBloodSugarUnit())

                    lifeHistoryView.updateLifeData(it.foodData, it.medicineData, it.insulinData, it.sportData, it.fingertipData)
                    bloodSugarTirView.updateDataTIR(it.tir)
                    dataTraceView.updateDataUI(it)
                }
            }
        }
    }
    /**
     * Stores the day first so loadBloodSugarData builds its range from the new value.
     */
    private fun setSelectedDay(dayInMillis: Long) {
        selectedDayMillis = dayInMillis
        loadBloodSugarData()
    }
}
