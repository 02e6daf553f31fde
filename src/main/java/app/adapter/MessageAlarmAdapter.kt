/*
 * Lists blood sugar alarm messages and groups neighbouring items that fall on the same calendar
 * day. For each row, onBindViewHolder compares the item's formatted date with its neighbours at
 * position - 1 and position + 1. It shows the date header only on the first row of a day and picks
 * one of four backgrounds by where the row sits in its group. Because only neighbours are
 * compared, same-day items form one group only when they are adjacent in the list. The value text
 * is formatted through CommonUtil and coloured by target_level.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.entity.MessageAlarmEntity
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.CustomTextView
import androidx.core.content.ContextCompat
class MessageAlarmAdapter(context: Context) : BaseRecyAdapter<MessageAlarmAdapter.MessageAlarmHolder, MessageAlarmEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(com.calrofen.app.R.layout.item_message_info_adapter, parent, false)
        return MessageAlarmHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val messageHolder = holder as MessageAlarmHolder
        val data: MessageAlarmEntity = getItemData(position)
        // time is in seconds, and multiplying by 1000 gives the milliseconds the formatters take.
        messageHolder.dateText.text = TimeUtil.formatYMD(data.time * 1000L)
        messageHolder.bloodSugarText.setText(CommonUtil.getBloodSugarValueString(data.value))
        messageHolder.tvTime.text = TimeUtil.formatHM(data.time * 1000)
        // same day as the previous item: hide the date header
        if (position != 0 && (position <= 0 || TimeUtil.formatYMD(getItemData(position - 1).time * 1000L) == TimeUtil.formatYMD(data.time * 1000L))) {
            messageHolder.dateText.visibility = View.GONE
            messageHolder.dividerTop.visibility = View.VISIBLE
            // Inside a group, a row followed by another same-day row gets bottom_solid_0, while
            // the group's last row or the list's last row gets bottom_solid_24. For example, with
            // three alarms on one day, the second row takes bottom_solid_0 and the third takes
            // bottom_solid_24.
            if (position != itemCount - 1 && (position == itemCount - 1 || TimeUtil.formatYMD(getItemData(position + 1).time * 1000L) == TimeUtil.formatYMD(data.time * 1000L))) {
                messageHolder.valueLine.setBackgroundResource(R.drawable.bg_white_bottom_solid_0)
            } else {
                messageHolder.valueLine.setBackgroundResource(R.drawable.bg_white_bottom_solid_24)
            }
        } else {
            messageHolder.dateText.visibility = View.VISIBLE
            messageHolder.dividerTop.visibility = View.GONE
            // A header row followed by a same-day row gets top_solid_24. A header row that is
            // alone in its day, including the list's last row, gets solid_24.
            if (position != itemCount - 1 && (position >= itemCount - 1 || TimeUtil.formatYMD(getItemData(position + 1).time * 1000L) == TimeUtil.formatYMD(data.time * 1000L))) {
                messageHolder.valueLine.setBackgroundResource(R.drawable.bg_white_top_solid_24)
            } else {
                messageHolder.valueLine.setBackgroundResource(R.drawable.bg_white_solid_24)
            }
        }
        messageHolder.unitText.text = CommonUtil.getBloodSugarUnit()
        // Only a target_level of exactly 5 picks the high colour, and every other level picks the
        // low colour.
        val colorResource = if (data.target_level == 5) {
            // 高血糖预警
            R.color.bloodSugarStatesHigh
        } else {
            // 低血糖预警
            R.color.bloodSugarStatesLow
        }
        messageHolder.bloodSugarText.setTextColor(ContextCompat.getColor(mContext, colorResource))
    }

    class MessageAlarmHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateText: TextView = itemView.findViewById(com.calrofen.app.R.id.tvBloodSugarDate)
        var dividerTop: View = itemView.findViewById(com.calrofen.app.R.id.lineFgx)
        var valueLine: View = itemView.findViewById(com.calrofen.app.R.id.lineValue)
        var bloodSugarText: CustomTextView = itemView.findViewById(com.calrofen.app.R.id.tvBloodSugar)
        var tvTime: TextView = itemView.findViewById(com.calrofen.app.R.id.tvTime)
        var unitText: TextView = itemView.findViewById(com.calrofen.app.R.id.tvUnit)
    }

}
