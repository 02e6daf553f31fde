/*
 * Binds each sound name into a recycled row and shows the check only where the position equals
 * selectedPosition. A tap stores the tapped index and rebinds every row, so the check follows the
 * tap.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.base.BaseRecyAdapter

/**
 * Lists alarm sound names with a check on the selected one. A tap moves the check and goes to the
 * item click listener.
 */
class WarnSoundAdapter(context: Context?) :
    BaseRecyAdapter<WarnSoundAdapter.SoundHolder, String>(context) {

    /** Index of the checked sound. */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SoundHolder(mInflater.inflate(R.layout.item_sound_info_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val soundHolder = holder as SoundHolder
        val name = getItemData(position)
        soundHolder.tvName.text = name
        // INVISIBLE rather than GONE keeps the check's space, so names stay aligned whether
        // checked or not.
        soundHolder.imgCheck.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        soundHolder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            selectedPosition = index
            // Every row is rebound because both the old and the new checked rows must change. The
            // listener is told afterwards, so it already sees the new selectedPosition.
            notifyDataSetChanged()
            onItemClickListener?.onClick(index, name)
        }
    }

    class SoundHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val imgCheck: ImageView = itemView.findViewById(R.id.imgCheck)
    }
}
