/*
 * Pairs a value with an hour string; time parses that string through TimeUtil and gives 0 when it
 * is empty.
 */
package com.calrofen.common.entity

import android.text.TextUtils
import com.calrofen.common.util.TimeUtil
import java.io.Serializable

data class AlertRangeEntity(var value: String, var hour: String) : Serializable {

    val time: Long get() {
        if(!TextUtils.isEmpty(hour)){
            return TimeUtil.getTimeFromStringHM(hour)
        }
        return 0
    }

}
