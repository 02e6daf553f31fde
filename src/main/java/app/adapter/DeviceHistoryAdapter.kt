/*
 * Shows one row per sensor device in a history list. Each row is filled from a DeviceEntity, and
 * its state is decided by comparing the entity id with the device id held in CommonCacheManager.
 * Times in the entity are in seconds and are scaled to milliseconds only when they are formatted.
 * onBindViewHolder also routes taps: the see-data button opens BloodSugarDataActivity, the stop
 * button goes to the item click listener, and the whole row goes to the long listener inherited
 * from BaseRecyAdapter.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.ui.activity.BloodSugarDataActivity
import com.calrofen.common.ui.view.ItemDeviceInfoView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil

class DeviceHistoryAdapter(context: Context?) : BaseRecyAdapter<DeviceHistoryAdapter.DeviceHistoryHolder, DeviceEntity>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Layout and view ids come from the app module's R, while the strings and drawables used
        // below come from the common module's R.
        val view = mInflater.inflate(com.calrofen.app.R.layout.item_device_history_adapter, parent, false)
        return DeviceHistoryHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val deviceHolder = holder as DeviceHistoryHolder
        val data: DeviceEntity = getItemData(position)
        deviceHolder.deviceName.text = data.sn ?: ""
        // 开始时间
        deviceHolder.activityTimeLine.setValue(TimeUtil.formatYMDHM(data.sensorStartTime * 1000L))
        // 使用时长
        val endTime = if (data.end_time == 0L) {
            System.currentTimeMillis() / 1000
        } else {
            data.end_time
        }
        // An end_time of 0 means the device is still running, so the length is measured up to the
        // current time in seconds, and abs keeps it non-negative. For example, a start of 1000
        // with end 0 and a current time of 91000 gives 90000 seconds, which is one day and one
        // hour. That value is passed along with the localized day and hour unit strings.
        val usageTime = Math.abs(endTime - data.sensorStartTime)
        val usageTimeString = TimeUtil.getTimeLengthStringDayHour(usageTime, mContext.getString(R.string.common_unit_day), mContext.getString(R.string.common_unit_hour))
        deviceHolder.lineUsageTime.setValue(usageTimeString)
        // 结束时间
        if (CommonCacheManager.getDeviceInfo().id == data.id) {
            // The device currently held in the cache has no end yet, so dashes are shown instead
            // of formatting its end_time.
            deviceHolder.endTimeLine.setValue("----")
        } else {
            deviceHolder.endTimeLine.setValue(TimeUtil.formatYMDHM(data.end_time * 1000L))
        }
        // 状态
        if (data.id == CommonCacheManager.getDeviceInfo().id) {
            // Only the current device shows the stop button, while every other row is marked ended
            // and hides it. Both branches set the text, background and visibility because holders
            // are recycled between rows.
            deviceHolder.state.setText(R.string.device_info_state_wearing)
            deviceHolder.stopButton.visibility = View.VISIBLE
            deviceHolder.state.setBackgroundResource(R.drawable.bg_device_info_state_wear)
        } else {
            deviceHolder.state.setText(R.string.device_info_state_ended)
            deviceHolder.state.setBackgroundResource(R.drawable.bg_device_info_state_ended)
            deviceHolder.stopButton.visibility = View.GONE
        }
        deviceHolder.seeDataButton.setOnClickListener {
            // 跳转到数据详情
            startDataActivity(data, it)
        }
        // The stop button reports the row's position and entity to the item click listener.
        deviceHolder.stopButton.setOnClickListener {
            notifyItemClick(position, it)
        }
        // A tap anywhere else on the row is sent to the long listener, not the click listener.
        deviceHolder.itemView.setOnClickListener {
            notifyItemLongClick(position, it)
        }
    }

    private fun startDataActivity(entity: DeviceEntity, view: View) {
        // The data screen receives only the device id, under the "device_id" key.
        val intent = Intent(mContext, BloodSugarDataActivity::class.java)
        intent.putExtra("device_id", entity.id)
        CommonUtil.startActivity(mContext, intent)
    }

    private fun notifyItemClick(pos: Int, view: View) {
        // 点击了某一项
        onItemClickListener?.onClick(pos, getItemData(pos))
    }

    private fun notifyItemLongClick(pos: Int, view: View) {
        onItemLongListener.onLong(pos, getItemData(pos))
    }

    /**
     * Holder that looks up the row's views once, when the row is inflated.
     */
    class DeviceHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var endTimeLine: ItemDeviceInfoView = itemView.findViewById(com.calrofen.app.R.id.lineEndTime)
        var lineUsageTime: ItemDeviceInfoView = itemView.findViewById(com.calrofen.app.R.id.lineUsageTime)
        var activityTimeLine: ItemDeviceInfoView = itemView.findViewById(com.calrofen.app.R.id.lineActivityTime)
        var deviceName: TextView = itemView.findViewById(com.calrofen.app.R.id.tvDeviceName)
        var state: TextView = itemView.findViewById(com.calrofen.app.R.id.tvState)
        var seeDataButton: TextView = itemView.findViewById(com.calrofen.app.R.id.tvSeeData)
        var stopButton: TextView = itemView.findViewById(com.calrofen.app.R.id.tvStop)
    }

}
