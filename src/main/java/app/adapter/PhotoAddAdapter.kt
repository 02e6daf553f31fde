/*
 * Shows photo path strings in which an empty string marks a slot for adding a photo. A non-empty
 * entry is loaded with GlideHelper and shows a delete icon, while an empty one shows the grey add
 * icon with no delete icon. An empty slot's tap goes to the item click listener, a filled photo's
 * tap opens it through CommonUtil.openPhotoSeeMax, and the delete icon reports to the long
 * listener.
 */
package app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.GlideHelper

class PhotoAddAdapter(context: Context) : BaseRecyAdapter<PhotoAddAdapter.PhotoAddHolder, String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_photo_add_photo, parent, false)
        return PhotoAddHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val photoHolder = holder as PhotoAddHolder
        val photo = getItemData(position)

        // Both the image and the delete icon are set on every bind, because a recycled holder may
        // have shown the other kind of entry.
        if (!TextUtils.isEmpty(photo)) {
            GlideHelper.showImage(mContext, photo, photoHolder.photoImage)
        } else {
            photoHolder.photoImage.setImageResource(R.mipmap.icon_add_gray_square)
        }
        photoHolder.deleteImage.visibility = if (TextUtils.isEmpty(photo)) View.GONE else View.VISIBLE

        photoHolder.photoImage.setOnClickListener {
            handlePhotoClick(photo, position, it)
        }
        photoHolder.deleteImage.setOnClickListener {
            notifyItemLongClick(position, photo, it)
        }
    }

    /**
     * Only an empty slot is passed to onItemClickListener; a filled photo is never reported to it.
     */
    private fun handlePhotoClick(photo: String, pos: Int, view: View) {
        if (TextUtils.isEmpty(photo)) {
            onItemClickListener?.onClick(pos, photo)
        } else {
            CommonUtil.openPhotoSeeMax(photo, mContext)
        }
    }

    /**
     * Deletion goes through the long listener, which receives the position and the path of the
     * photo being removed.
     */
    private fun notifyItemLongClick(pos: Int, photo: String, view: View) {
        onItemLongListener?.onLong(pos, photo)
    }

    class PhotoAddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var photoImage: ImageView = itemView.findViewById(R.id.imgPhoto)
        var deleteImage: ImageView = itemView.findViewById(R.id.imgDelete)
    }

}
