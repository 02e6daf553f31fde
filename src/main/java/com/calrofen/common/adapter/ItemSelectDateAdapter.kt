/*
 * Binds each SelectDateEntity to one chip showing its month and day. Its hide flag picks both the
 * background and the text colour, and taps are passed to the base class's onItemClickListener.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.SelectDateEntity
import com.calrofen.common.util.TimeUtil

/**
 * Date chips of the many-days chart: the day's date on its series colour, or on the plain
 * colour while the day is hidden. A tap goes to onItemClickListener.
 */
class ItemSelectDateAdapter(context: Context) :
    BaseRecyAdapter<ItemSelectDateAdapter.ViewHolder, SelectDateEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_select_date_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val data = getItemData(position)
        viewHolder.tvDate.text = TimeUtil.formatMD(data.time)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty or null-free but malformed colour. Both colour fields must hold strings like
        // "#RRGGBB".
        viewHolder.tvDate.setBackgroundColor(Color.parseColor(if (data.hide) data.colorNormal else data.color))
        viewHolder.tvDate.setTextColor(if (data.hide) Color.GRAY else Color.WHITE)
        viewHolder.itemView.setOnClickListener {
            // The position is read at tap time, so it can be RecyclerView.NO_POSITION (-1) if the
            // row was removed. The data is the value captured at bind time.
            onItemClickListener?.onClick(viewHolder.bindingAdapterPosition, data)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
    }
}
