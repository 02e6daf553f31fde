/*
 * Lists connection steps, each row showing a numbered message and an illustration. The holder
 * looks up its two views once. Binding writes the step text and sets the image from the entity's
 * resource ids.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.ConnectStepEntity
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.view.FullWidthAutoHeightImageView

class ConnectStepAdapter constructor(mContent: Context) :
    BaseRecyAdapter<ConnectStepAdapter.ViewHolder, ConnectStepEntity>(mContent) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean: ConnectStepEntity = getItemData(position)
        val h = holder as ViewHolder
        // The text is the step number, a dot and the resolved message with no space between; step
        // 2 with a message "Open the app" shows "2.Open the app".
        h.tvMessage.setText(bean.step.toString() + "." + mContext.getString(
            bean.message
        ))
        // icon is a drawable resource id passed straight to the image view.
        h.imgIcon.setImageResource(bean.icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_connect_step_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMessage: TextView
        var imgIcon: FullWidthAutoHeightImageView

        init {
            tvMessage = itemView.findViewById(R.id.tvMessage)
            imgIcon = itemView.findViewById(R.id.imgIcon)
        }
    }
}
