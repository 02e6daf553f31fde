/*
 * Binds alert range entries into rows that show a start time, a time span, a blood sugar value and
 * its unit. A row's span runs from its own hour to the next row's hour. The last row's span
 * instead runs to the end of the current day, so list order decides every span. Taps on the time,
 * the value area and the delete icon go through companion functions. These check the base
 * adapter's listeners or edit its data list, and they treat the first row specially.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil

class AlertRangeAdapter constructor(context: Context) :
    BaseRecyAdapter<AlertRangeAdapter.ViewHolder?, AlertRangeEntity>(context) {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val h = holder as ViewHolder
        val bean: AlertRangeEntity = getItemData(position)
        h.tvUnit.text = CommonUtil.getBloodSugarUnit()
        h.tvTime.text = TimeUtil.formatToArabicTime(bean.hour)
        h.tvValue.text = CommonUtil.getBloodSugarValueString(bean.value)

        // When the hour is empty, tvDate is left untouched, so a recycled holder keeps the span
        // text from its previous binding.
        if (!TextUtils.isEmpty(bean.hour)) {
            val start: String = TimeUtil.formatToArabicTime(bean.hour)
            val currentTimeMillis = System.currentTimeMillis()
            // The range ends where the next one starts, or at the end of the day.
            var end: String = TimeUtil.formatHM(TimeUtil.getTimeEndFromDay(currentTimeMillis))
            // Only a row with a following entry looks ahead. If row 0 holds hour A and row 1 holds
            // hour B, row 0 shows "A ~ B" in formatted form. Row 1, being last, ends at the end of
            // the current day. A next entry with an empty hour also leaves the end-of-day value.
            if (position < itemCount - 1) {
                if (!TextUtils.isEmpty(getItemData(position + 1).hour)) {
                    end = TimeUtil.formatToArabicTime(getItemData(position + 1).hour)
                }
            }
            h.tvDate.text = "$start ~ $end"
        }
        // Each lambda captures the position seen at bind time; after a delete,
        // notifyDataSetChanged rebinds every row, so the captured positions are refreshed.
        h.tvTime.setOnClickListener { v: View? -> onItemClick(position, this, bean, v) }
        // A plain click on the value area is routed to the long-press listener, not the click
        // listener.
        h.clValue.setOnClickListener { v: View? -> onItemLongClick(this, position, bean, v) }
        h.imgDelete.setOnClickListener { v: View? -> deleteItem(position, this, bean, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_alert_range_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTime: TextView

        var tvDate: TextView

        var tvValue: TextView

        var tvUnit: TextView

        var imgDelete: ImageView
        var clValue: View

        init {
            tvTime = itemView.findViewById(R.id.tvTime)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvValue = itemView.findViewById(R.id.tvValue)
            tvUnit = itemView.findViewById(R.id.tvUnit)
            imgDelete = itemView.findViewById(R.id.imgDelete)
            clValue = itemView.findViewById(R.id.clValue)
        }
    }

    companion object {
        fun onItemClick(position: Int, adapter: AlertRangeAdapter, entity: AlertRangeEntity, view: View?) {
            // Row 0 never forwards a time tap; other rows pass their position and entity only when
            // a listener is set.
            if (position != 0 && adapter.onItemClickListener != null)
                adapter.onItemClickListener.onClick(position, entity)
        }

        fun onItemLongClick(adapter: AlertRangeAdapter, position: Int, entity: AlertRangeEntity, view: View?) {
            if (adapter.onItemLongListener != null)
                adapter.onItemLongListener.onLong(position, entity)
        }

        fun deleteItem(position: Int, adapter: AlertRangeAdapter, entity: AlertRangeEntity, view: View?) {
            // Row 0 is never removed, and other rows are removed by entity equality from the data
            // list. The full refresh runs in both cases, so neighbouring spans are recomputed
            // against the new order.
            when (position) {
                0 -> {}
                else -> {
                    adapter.data.remove(entity)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }
}
