/*
 * Picks, from a list of glucose readings, the one whose creation time in seconds is closest to a
 * target, within a window of a few minutes on either side.
 */
package app.bloodsugar

import com.calrofen.common.entity.BloodSugarEntity
import kotlin.math.abs

fun List<BloodSugarEntity>.findNearestBloodSugar(
    targetTimeSeconds: Long,
    toleranceMinutes: Int = 3
): BloodSugarEntity? {
    if (this.isEmpty() || toleranceMinutes <= 0) return null

    // With the default of 3 minutes the window is 180 seconds either side, so a target of 1,000
    // accepts readings from 820 to 1,180.
    val toleranceSeconds = toleranceMinutes * 60L
    val lowerBound = targetTimeSeconds - toleranceSeconds
    val upperBound = targetTimeSeconds + toleranceSeconds

    var nearest: BloodSugarEntity? = null
    var minDiff = Long.MAX_VALUE

    this.filter { data ->
        //过滤出符合条件的数据
        data.timeCreate in lowerBound..upperBound
    }.let { filteredList ->
        if (filteredList.isEmpty()) {
            return null
        }
        filteredList.forEach { entity ->
            val diff = abs(entity.timeCreate - targetTimeSeconds)
            // The strict comparison keeps the earlier entry in list order when two are equally
            // close.
            if (diff < minDiff) {
                minDiff = diff
                nearest = entity
            }
        }
    }

    return nearest

}
