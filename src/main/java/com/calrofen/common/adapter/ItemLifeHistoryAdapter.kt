/*
 * Binds each LifeItemEntity of the list to the LineLifeInfoView that forms the whole row.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.ui.view.LineLifeInfoView

/**
 * A day's life records, one LineLifeInfoView row each.
 */
class ItemLifeHistoryAdapter(context: Context) :
    BaseRecyAdapter<ItemLifeHistoryAdapter.ViewHolder, LifeItemEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout's root view must be a LineLifeInfoView, or this cast throws
        // ClassCastException.
        return ViewHolder(mInflater.inflate(R.layout.item_life_history_adapter, parent, false) as LineLifeInfoView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This calls the base adapter's bind, which does nothing.
        super.onBindViewHolder(holder, position)
        (holder as ViewHolder).lifeInfo.updateLifeInfoUI(getItemData(position))
    }

    class ViewHolder(val lifeInfo: LineLifeInfoView) : RecyclerView.ViewHolder(lifeInfo)
}
