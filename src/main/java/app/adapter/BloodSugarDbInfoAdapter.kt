/*
 * Shows blood sugar records as five-column rows: creation time, package number, original reading,
 * processed reading and their difference. onCreateViewHolder inflates the row layout, and the
 * holder looks up its five text views once, so binding only writes text. No click handling is
 * attached to these rows.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil

class BloodSugarDbInfoAdapter constructor(context: Context) :
    BaseRecyAdapter<BloodSugarDbInfoAdapter.ViewHolder, BloodSugarEntity>(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val h = holder as ViewHolder
        val bean: BloodSugarEntity = getItemData(position)
        // timeCreate is multiplied by 1000 before formatting, so it is read as seconds and handed
        // to the formatter as milliseconds; 90 becomes 90000.
        h.tvValue1.text = TimeUtil.formatMDHM(bean.timeCreate * 1000)
        h.tvValue2.text = bean.packageNumber.toString()
        // The original and processed readings share the arguments true and 2. The difference below
        // passes false with no third argument, so it takes whatever defaults
        // getBloodSugarValueString supplies.
        h.tvValue3.text = CommonUtil.getBloodSugarValueString(bean.originalBloodSugar, true, 2)
        h.tvValue4.text = CommonUtil.getBloodSugarValueString(bean.processedBloodSugar, true, 2)
        h.tvValue5.text = CommonUtil.getBloodSugarValueString(bean.bloodSugarDifference, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_blood_sugar_db_info_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Caching the five views here avoids repeated findViewById calls on every bind of a recycled
     * row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvValue1: TextView

        var tvValue2: TextView

        var tvValue3: TextView

        var tvValue4: TextView

        var tvValue5: TextView

        init {
            tvValue1 = itemView.findViewById(R.id.tvValue1)
            tvValue2 = itemView.findViewById(R.id.tvValue2)
            tvValue3 = itemView.findViewById(R.id.tvValue3)
            tvValue4 = itemView.findViewById(R.id.tvValue4)
            tvValue5 = itemView.findViewById(R.id.tvValue5)
        }
    }
}
