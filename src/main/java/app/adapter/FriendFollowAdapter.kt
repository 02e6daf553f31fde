/*
 * Lists followed friends by nickname. Tapping a row serializes that FriendFollowEntity to JSON
 * with Gson and passes it as the "data" extra when ShareFriendInfoActivity is opened through
 * CommonUtil.startActivity.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.FriendFollowEntity
import com.calrofen.app.ui.activity.ShareFriendInfoActivity
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.util.CommonUtil
import com.google.gson.Gson

class FriendFollowAdapter(context: Context) : BaseRecyAdapter<FriendFollowAdapter.FriendFollowHolder, FriendFollowEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_follow_friend_data_adapter, parent, false)
        return FriendFollowHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val followHolder = holder as FriendFollowHolder
        val data: FriendFollowEntity = getItemData(position)
        followHolder.tvName.text = data.nickname

        // The click listener is set again on every bind, so a recycled row opens the friend it
        // currently shows.
        followHolder.itemView.setOnClickListener {
            startFriendInfoActivity(data, it)
        }
    }

    private fun startFriendInfoActivity(entity: FriendFollowEntity, view: View) {
        val intent = Intent(mContext, ShareFriendInfoActivity::class.java)
        // The whole entity is sent as one JSON string rather than as separate extras.
        intent.putExtra("data", Gson().toJson(entity))
        CommonUtil.startActivity(mContext, intent)
    }

    /**
     * Holder that finds the name and arrow views once per inflated row.
     */
    class FriendFollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val arrowImage: ImageView = itemView.findViewById(R.id.imgArrow)
    }

}
