/*
 * Binds CountryInfoEntity items into selectable rows that show a language name, a code and an
 * optional flag image. Row taps are forwarded to the base adapter's onItemClickListener together
 * with the bound position and item. A divider separates rows and is hidden under the last one.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.util.GlideHelper

class ItemCountryInfoAdapter(context: Context) :
    BaseRecyAdapter<ItemCountryInfoAdapter.ViewHolder, CountryInfoEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(
            R.layout.item_country_info_adapter,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val viewHolder: ViewHolder = holder as ViewHolder
        val data = getItemData(position)
        viewHolder.tvName.text = data.language_name
        viewHolder.tvCode.text = data.code
        // The listener captures the position and item from this bind, and does nothing when no
        // onItemClickListener is set.
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position, data)
        }
        // Hiding the divider on the last row keeps it from drawing below the final entry.
        viewHolder.viewFgx.visibility = if (position == itemCount - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // A null or empty flag skips the image load, so a recycled imgIcon keeps whatever image it
        // last showed.
        if (!data.flag.isNullOrEmpty()) {
            GlideHelper.showImage(
                mContext,
                data.flag,
                viewHolder.imgIcon
            )
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvCode: TextView = itemView.findViewById(R.id.tvCode)
        var viewFgx: View = itemView.findViewById(R.id.viewFgx)
    }
}
