/*
 * Binds each sensor usage record from a ReportInfoEntity list into a history card. The card shows
 * the start and end dates, the sensor serial, the usage length and an AGP chart. It also has two
 * click paths: a report link opened in a web view and a tap on the whole card that opens
 * DeviceDataActivity. Both the text and the card's intent extras come from the same end time,
 * resolved once per bind, and stored times are in seconds. They are multiplied by 1000 only for
 * TimeUtil formatting.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.ReportInfoEntity
import com.calrofen.common.ui.activity.DeviceDataActivity
import com.calrofen.common.ui.view.ItemDeviceInfoView
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import kotlin.math.abs

class ItemBloodSugarHistoryAdapter(context: Context?) :
    BaseRecyAdapter<ItemBloodSugarHistoryAdapter.ViewHolder, ReportInfoEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(
            R.layout.item_blood_sugar_history_adapter,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: ViewHolder = holder as ViewHolder
        val data = getItemData(position)
        val timeS = TimeUtil.formatYMD(data.sensorStartTime * 1000)
        // A stored end_time of 0 means the sensor session has no end yet, so the current time in
        // seconds stands in for it; this resolved value feeds the label, the duration and the
        // "timeEnd" extra.
        val end_time = if (data.end_time == 0L) {
            System.currentTimeMillis() / 1000
        } else {
            data.end_time
        }
        val timeE = TimeUtil.formatMD(end_time * 1000)
        viewHolder.tvTime.text = "$timeS - $timeE"

        viewHolder.lineSensorCode.setValue(data.sn ?: "")

        // The duration is the absolute difference in seconds; for example, a start of 100000 and
        // an end of 186400 give 86400, which TimeUtil turns into text using the localized day and
        // hour units.
        val durationTimeS: Long = abs(end_time - data.sensorStartTime)
        val timeLengthStringDayHour: String = TimeUtil.getTimeLengthStringDayHour(
            durationTimeS,
            mContext.getString(R.string.common_unit_day),
            mContext.getString(R.string.common_unit_hour)
        )
        // An end earlier than the start shows "--" instead of a length, even though the absolute
        // difference above is still computed.
        if (end_time < data.sensorStartTime) {
            viewHolder.lineUsageTime.setValue("--")
        } else {
            viewHolder.lineUsageTime.setValue(timeLengthStringDayHour)
        }
        // Logs the analytics event first, then opens the record's report_url, passing the button's
        // current text along to CommonUtil.openWebView.
        viewHolder.tvReport.setOnClickListener {
            CommonAnalytics.logEvent("device_data_report")
            CommonUtil.openWebView(
                data.report_url,
                mContext,
                viewHolder.tvReport.text.toString()
            )
        }
        // The extras use end_time as resolved at bind time, so for an open session "timeEnd" is
        // the moment the row was bound, not the moment of the tap; "usageTime" reuses the
        // formatted string from above.
        viewHolder.itemView.setOnClickListener {
            val deviceIntent = Intent(
                mContext,
                DeviceDataActivity::class.java
            )
                .putExtra(
                    "timeStart",
                    data.sensorStartTime
                )
                .putExtra(
                    "timeEnd",
                    end_time
                )
                .putExtra(
                    "device_id",
                    data.id.toString()
                )
            CommonUtil.startActivity(
                mContext, deviceIntent
                    .putExtra(
                        "sn",
                        data.sn ?: ""
                    )
                    .putExtra(
                        "usageTime",
                        timeLengthStringDayHour
                    )
            )
        }

        // Hands the record's envelope data to BloodSugarUtil, which fills this row's chart view.
        BloodSugarUtil.updateLineChartAGPUI(
            mContext,
            viewHolder.lineChartAGPInfo,
            data.envelope
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var lineSensorCode: ItemDeviceInfoView = itemView.findViewById(R.id.lineSensorCode)
        var lineUsageTime: ItemDeviceInfoView = itemView.findViewById(R.id.lineUsageTime)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvReport: TextView = itemView.findViewById(R.id.tvReport)
        var lineChartAGPInfo: LineChartBloodSugarView = itemView.findViewById(R.id.lineChartAGPInfo)
    }
}
