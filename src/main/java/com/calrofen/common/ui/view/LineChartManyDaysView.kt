/*
 * Overlays several days of blood sugar readings on a chart spanning today, with a five-column grid
 * of date chips colored like the lines. updateUIData shifts each day's readings onto today's time
 * axis and builds one series and one chip per day in the same order. Tapping a chip hides or shows
 * the series at the same position.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calrofen.common.R
import com.calrofen.common.adapter.ItemSelectDateAdapter
import com.calrofen.common.entity.BloodSugarMultiDayLineEntity
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.entity.SelectDateEntity
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil

class LineChartManyDaysView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var rvSelectDate: RecyclerView
    private var lineChartManyDayInfo: com.calrofen.common.ui.view.LineChartBloodSugarView
    private var tvUnit: TextView
    private var adapter: ItemSelectDateAdapter
    /**
     * There are sixteen colors, and the last two repeat the first two. The index counts series
     * already added, so the seventeenth series starts over at the first color.
     */
    private val colors = arrayOf("#8EC220",
            "#23AB39",
            "#019E97",
            "#28BDDD",
            "#0268B7",
            "#00449B",
            "#601885",
            "#710066",
            "#FF65CD",
            "#E50069",
            "#E40202",
            "#EB6201",
            "#FFD202",
            "#B00E0E",
            "#8EC220",
            "#23AB39")

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart_many_days, this)
        rvSelectDate = findViewById(R.id.rvSelectDate)
        lineChartManyDayInfo = findViewById(R.id.lineChartManyDayInfo)
        tvUnit = findViewById(R.id.tvUnit)
        rvSelectDate.setLayoutManager(GridLayoutManager(context, 5))
        // The adapter needs a non-null context; a null one throws NullPointerException here.
        adapter = ItemSelectDateAdapter(context!!)
        rvSelectDate.setAdapter(adapter)
        lineChartManyDayInfo.setDrawTargetBg(false)
        tvUnit.text = CommonUtil.getBloodSugarUnit()
        initListener()
    }

    private fun initListener() {
        adapter.setOnItemClickListener { position, view ->
            adapter.getItemData(position).hide = !adapter.getItemData(position).hide
            // Chip position matches series index because updateUIData appends both for the same
            // day. A series is drawn exactly when its chip is not hidden.
            lineChartManyDayInfo.lineChartData[position].isDrawLine = !adapter.getItemData(position).hide
            adapter.notifyDataSetChanged()
            lineChartManyDayInfo.updateUI()
        }
    }

    fun updateUIData(data: List<BloodSugarMultiDayLineEntity>?) {
        // A null list returns early and leaves the previous chart and chips in place.
        if (data == null) {
            return
        }
        val dataLineChart = ArrayList<LineChartEntity>()
        val selectDateList = ArrayList<SelectDateEntity>()
        val now = System.currentTimeMillis()
        val dateMin = TimeUtil.getTimeStartFromDay(now)
        val dateMax = TimeUtil.getTimeEndFromDay(dateMin)
        for (item: BloodSugarMultiDayLineEntity in data) {
            val color = colors[dataLineChart.size % colors.size]
            val list = item.bloodSugarData
            // A day with a null list adds neither a series nor a chip, and it uses up no color.
            if (list == null) {
                continue
            }
            val values = ArrayList<Entry>()
            // date and timeCreate are multiplied by 1000, so they are held in seconds. When
            // readings exist, the start of the first reading's day replaces item.date.
            var dateItem = item.date * 1000
            if (!list.isEmpty()) {
                dateItem = TimeUtil.getTimeStartFromDay(list[0].timeCreate * 1000)
            }
            // 将各天的数据平移到今天的时间轴上
            val dateLong = dateMin - dateItem
            for (itemY in list) {
                val time = itemY.timeCreate * 1000
                // A reading at 08:15 three days ago lands on today's 08:15, since dateLong is
                // today's start minus that day's start.
                val entry = Entry(time + dateLong, itemY.bloodSugarValue)
                values.add(entry)
            }
            val lineChartYesterday = LineChartEntity()
            lineChartYesterday.title = TimeUtil.formatMD(dateItem)
            lineChartYesterday.color = Color.parseColor(color)
            lineChartYesterday.data = values
            dataLineChart.add(lineChartYesterday)
            selectDateList.add(SelectDateEntity(dateItem, color))
        }
        val xNamesTimeList = BloodSugarUtil.getTimeLineChartData(dateMin, dateMax)
        lineChartManyDayInfo.setXNameData(xNamesTimeList)
        lineChartManyDayInfo.setValueXMaxAndMin(dateMin, dateMax)
        lineChartManyDayInfo.setBloodSugarData(dataLineChart)
        lineChartManyDayInfo.hideToastView()
        adapter.setDataList(selectDateList)
    }
}
