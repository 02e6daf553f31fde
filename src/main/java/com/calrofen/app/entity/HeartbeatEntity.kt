/*
 * Heartbeat payload; only checkShowDeviceFinishDialog derives anything, and it reads finish_tip.
 */
package com.calrofen.app.entity

import com.calrofen.common.entity.DeviceEntity
import com.google.gson.annotations.SerializedName

class HeartbeatEntity {

    var max_bloodsugar_id: String = "0"

     var finish_tip: String? = null
    var is_default: Int = 0

    @SerializedName("device_info")
    var deviceInfo: DeviceEntity? = null

    fun checkShowDeviceFinishDialog(): Boolean {
        // True whenever finish_tip is not exactly "0", including when it is null.
        return "0" != finish_tip
    }

}
