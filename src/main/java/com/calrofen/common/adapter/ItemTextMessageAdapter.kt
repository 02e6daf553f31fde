/*
 * Binds each string of the list to one TextView row, one per log line.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter

/**
 * One text row per line, for the log viewer.
 */
class ItemTextMessageAdapter(context: Context) :
    BaseRecyAdapter<ItemTextMessageAdapter.ViewHolder, String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_text_message_adapter, parent, false))
    }

    /**
     * There is no super call here, since the base class's bind does nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).tvMessage.text = getItemData(position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
    }
}
