/*
 * Shows the target blood sugar range and unit above a chart whose drawing from a multi-day
 * envelope entity is left to BloodSugarUtil.updateLineChartAGPUI.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarMultiDayEnvelopeEntity
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil

class LineChartAGPView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var tvTarget: TextView
    private var tvUnit: TextView
    private var lineChartAGPInfo: com.calrofen.common.ui.view.LineChartBloodSugarView

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart_agp, this)
        tvTarget = findViewById(R.id.tvTarget)
        tvUnit = findViewById(R.id.tvUnit)
        lineChartAGPInfo = findViewById(R.id.lineChartAGPInfo)
        tvUnit.text = CommonUtil.getBloodSugarUnit()
    }

    /**
     * Targets come from the followed user's info when the follow tag is set, otherwise from the
     * own user's info. The unit text is set again here as well as in init, so each update shows
     * the unit current at that moment. A null data is passed straight on.
     */
    fun updateDataUI(data: BloodSugarMultiDayEnvelopeEntity?) {
        var targetMax = CommonCacheManager.getUserInfoValue().target_high
        var targetMin = CommonCacheManager.getUserInfoValue().target_low
        if (CommonCacheManager.isUserFollowTag()) {
            targetMax = CommonCacheManager.getUserInfoFriendValue().target_high
            targetMin = CommonCacheManager.getUserInfoFriendValue().target_low
        }
        tvUnit.text = CommonUtil.getBloodSugarUnit()
        tvTarget.text = CommonUtil.getBloodSugarValueString(targetMin) + "-" + CommonUtil.getBloodSugarValueString(targetMax)
        BloodSugarUtil.updateLineChartAGPUI(context, lineChartAGPInfo, data)
    }
}
