/*
 * Shows each URL of the list as a thumbnail through GlideHelper. Tapping a thumbnail passes that
 * same URL to CommonUtil.openPhotoSeeMax.
 */
package com.calrofen.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GlideHelper

/**
 * Photo thumbnails; a tap opens the photo full screen.
 */
class ItemPhotoShowAdapter(context: Context) :
    BaseRecyAdapter<ItemPhotoShowAdapter.ViewHolder, String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_photo_show, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val url = getItemData(position)
        GlideHelper.showImage(mContext, url, viewHolder.imgIcon)
        // The listener is set again on each bind and captures this bind's url, so a recycled row
        // always opens the photo it currently shows.
        viewHolder.imgIcon.setOnClickListener {
            CommonUtil.openPhotoSeeMax(url, mContext)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
    }
}
