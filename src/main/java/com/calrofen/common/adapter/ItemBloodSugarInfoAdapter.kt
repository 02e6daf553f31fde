/*
 * Binds a list of BloodSugarEntity readings into rows that show time, value and a signed change.
 * The row's background and value color are chosen from the reading's target state. Each row's
 * change is measured against the next item in the list. The last row therefore has no neighbour
 * and shows a zero change.
 */
package com.calrofen.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import androidx.core.content.ContextCompat
import kotlin.math.abs

class ItemBloodSugarInfoAdapter(context: Context) :
    BaseRecyAdapter<ItemBloodSugarInfoAdapter.ViewHolder, BloodSugarEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(
            R.layout.item_blood_sugar_info_adapter,
            parent,
            false
        )
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: ViewHolder = holder as ViewHolder
        val data = getItemData(position)
        // timeCreate is in seconds and is scaled to milliseconds for formatting.
        viewHolder.tvTime.text = TimeUtil.formatMDHM(data.timeCreate * 1000)
        viewHolder.tvValue.text = data.getBloodSugarString(mContext)
        // Every row but the last compares itself with the item after it; the last row falls
        // through to the fixed zero text below.
        if (position != itemCount - 1) {
            val valueDiff = abs(
                getItemData(position + 1).bloodSugarValue -
                        data.bloodSugarValue
            )
            // The magnitude comes from the two stored values. For example, a next value of 5.2 and
            // a current 6.0 give 0.8, which is formatted as "0.8". When the unit is not the normal
            // one, the decimal point is removed.
            var diff: String = CommonUtil.getValueOneDecimalPlace(valueDiff, 1)
                .toString()
            if (!CommonUtil.isBloodSugarUnitNormal()) {
                diff = CommonUtil.removeTheDecimalPoint(diff)
            }
            // The sign is taken from the entity's own bloodSugarDifference, not from the two
            // values just compared, so a negative difference turns "0.8" into "-0.8".
            if (data.bloodSugarDifference < 0) {
                viewHolder.tvDiff.text = "-$diff"
            } else {
                viewHolder.tvDiff.text = "+$diff"
            }
        } else {
            viewHolder.tvDiff.text = "+" + CommonUtil.getBloodSugarValueString("0.0")
        }
        // Only -5, 0 and 5 are handled; any other state leaves the recycled holder's background
        // and text color as they were.
        val targetState = data.targetState
        if (targetState == -5) {
            viewHolder.lineLayout.setBackgroundResource(R.drawable.bg_blood_sugar_data_low)
            viewHolder.tvValue.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.bloodSugarStatesLow
                )
            )
        } else if (targetState == 0) {
            viewHolder.lineLayout.setBackgroundResource(R.drawable.bg_blood_sugar_data_normal)
            viewHolder.tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black))
        } else if (targetState == 5) {
            viewHolder.lineLayout.setBackgroundResource(R.drawable.bg_blood_sugar_data_high)
            viewHolder.tvValue.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.bloodSugarStatesHigh
                )
            )
        }
        // Runs after the state branch so that in dark mode it overrides whatever value color that
        // branch picked.
        if (CommonUtil.isDarkModeEnabled) {
            viewHolder.tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.tv_black_always))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvValue: TextView = itemView.findViewById(R.id.tvValue)
        var tvDiff: TextView = itemView.findViewById(R.id.tvDiff)
        var lineLayout: View = itemView.findViewById(R.id.lineLayout)
    }
}
