/*
 * Inflates one row layout whatever the view type. On bind it fills the row's cached views from the
 * item at that position and installs a fresh click handler, so a recycled row never keeps the
 * previous item's handler.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.ServiceInfoEntity
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.util.GlideHelper

/**
 * Lists service and news items: picture, title, intro, source and time. A tap goes to the item
 * click listener. [type] is the row style; only the list row (0) exists.
 */
class ServiceInfoAdapter(context: Context?, val type: Int) :
    BaseRecyAdapter<ServiceInfoAdapter.ServiceInfoHolder, ServiceInfoEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ServiceInfoHolder(mInflater.inflate(R.layout.item_service_info_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val serviceHolder = holder as ServiceInfoHolder
        val data = getItemData(position)
        GlideHelper.showImage(mContext, data.img, serviceHolder.imgIcon)
        serviceHolder.tvTitle.text = data.title
        serviceHolder.tvContent.text = data.intro
        serviceHolder.tvName.text = data.source
        serviceHolder.tvTime.text = data.mtime
        serviceHolder.itemView.setOnClickListener {
            // The position is read when the tap happens, not when the row is bound, so a row that
            // has moved since binding reports its current index. The item passed along is the one
            // bound here.
            onItemClickListener?.onClick(holder.bindingAdapterPosition, data)
        }
    }

    /**
     * Looks each view up once when the row is created, so binding does no view searches.
     */
    class ServiceInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
    }
}
