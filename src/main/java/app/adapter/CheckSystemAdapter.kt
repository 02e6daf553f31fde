/*
 * Renders system check items, each with a name, a message and a status indicator drawn in one of
 * four visual states chosen from the entity's flags. The flags are tested in the fixed order
 * normal, checking, authorization. An entity with several flags set therefore shows the first
 * match. Only the remaining failed state shows an arrow and gets a row click listener. That click
 * forwards to the base adapter's listener and swaps the progress bar back to the state icon. Name
 * and message hold string resource ids resolved through the adapter's context.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.entity.CheckSystemEntity
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.view.CustomTextView

class CheckSystemAdapter constructor(context: Context) :
    BaseRecyAdapter<CheckSystemAdapter.ViewHolder, CheckSystemEntity>(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val h = holder as ViewHolder
        val bean: CheckSystemEntity = getItemData(position)
        h.tvName.setText(mContext.getString(bean.name))
        h.tvMessage.text = mContext.getString(bean.message)

        // Reset before branching because holders are recycled; the failed branch relies on these
        // defaults since it never sets progress or imgState visibility itself.
        h.progress.visibility = View.GONE
        h.imgState.visibility = View.VISIBLE

        if (bean.normal) {
            h.imgState.setImageResource(R.mipmap.icon_check_state_normal)
            h.imgArrow.visibility = View.GONE
            h.progress.visibility = View.GONE
            h.imgState.visibility = View.VISIBLE
            // Clearing the listener matters because a recycled holder may still carry the
            // failed-state listener bound for another entity.
            h.itemView.setOnClickListener(null)
        } else if (bean.checking) {
            h.imgState.setImageResource(R.mipmap.icon_check_state_normal)
            h.imgArrow.visibility = View.GONE
            h.progress.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the state icon's layout space while the progress
            // bar is shown in its place.
            h.imgState.visibility = View.INVISIBLE
            h.itemView.setOnClickListener(null)
        } else if (bean.authorization) {
            h.imgState.setImageResource(R.mipmap.icon_check_state_success)
            h.imgArrow.visibility = View.GONE
            h.itemView.setOnClickListener(null)
            h.progress.visibility = View.GONE
            h.imgState.visibility = View.VISIBLE
        } else {
            h.imgState.setImageResource(R.mipmap.icon_check_state_fail)
            h.imgArrow.visibility = View.VISIBLE
            h.itemView.setOnClickListener { v: View ->
                onCheckItemClick(this, position, bean, h, v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        // The layout and view ids come from com.calrofen.app.R, while the unqualified R used for
        // the mipmaps is the common module's.
        val view = mInflater.inflate(com.calrofen.app.R.layout.item_check_system_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName: CustomTextView

        var tvMessage: TextView

        var imgState: ImageView

        var imgArrow: ImageView

        var progress: ProgressBar

        init {
            tvName = itemView.findViewById(com.calrofen.app.R.id.tvName)
            tvMessage = itemView.findViewById(com.calrofen.app.R.id.tvMessage)
            imgState = itemView.findViewById(com.calrofen.app.R.id.imgState)
            imgArrow = itemView.findViewById(com.calrofen.app.R.id.imgArrow)
            progress = itemView.findViewById(com.calrofen.app.R.id.progress)
        }
    }

    companion object {
        fun onCheckItemClick(adapter: CheckSystemAdapter, position: Int, entity: CheckSystemEntity, h: ViewHolder, view: View?) {
            // The listener is optional, but the progress and icon visibility reset runs either
            // way, directly on the holder without a rebind.
            if (adapter.onItemClickListener != null)
                adapter.onItemClickListener.onClick(position, entity)
            h.progress.visibility = View.GONE
            h.imgState.visibility = View.VISIBLE
        }
    }
}
