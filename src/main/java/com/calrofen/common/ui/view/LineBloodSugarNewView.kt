/*
 * Fills a card with the latest glucose reading. updateBloodSugarUI writes the unit, then either
 * placeholders or the trend arrow, value, time, state, background and signed change, and
 * setTextColors applies the colour pair that matches the background. A reading with no time, or
 * one too close to the cached sensor start time, is treated as missing. updateUnbindStateUI only
 * toggles the unbind hint and leaves the reading alone.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.CustomTextView
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

class LineBloodSugarNewView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attr, defStyleAttr) {

    private lateinit var tvBloodSugar: CustomTextView
    private lateinit var imgArrow: CustomTextView
    private lateinit var tvDifference: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvState: TextView
    private lateinit var lineLayout: View
    private lateinit var lineUnbindHint: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_blood_sugar_new_view, this, true)
        tvBloodSugar = findViewById(R.id.tvBloodSugar)
        imgArrow = findViewById(R.id.imgArrow)
        tvDifference = findViewById(R.id.tvDifference)
        tvUnit = findViewById(R.id.tvUnit)
        tvTime = findViewById(R.id.tvTime)
        tvState = findViewById(R.id.tvState)
        lineLayout = findViewById(R.id.lineLayout)
        lineUnbindHint = findViewById(R.id.lineUnbindHint)
    }

    fun updateBloodSugarUI(bloodSugarEntity: BloodSugarEntity?) {
        tvUnit.text = CommonUtil.getBloodSugarUnit()

        // The difference is taken on the raw numbers with no unit conversion. For a start time of
        // 7000 and a reading at 10000 the gap is 3000, which is below 3600, so placeholders show.
        val baseCurrentTime = CommonCacheManager.getDeviceInfo().sensorStartTimeNormal

        // Readings taken within 3600 of the sensor start time are shown as placeholders
        if (bloodSugarEntity == null || bloodSugarEntity.timeCreate == 0L || abs(bloodSugarEntity.timeCreate - baseCurrentTime) < 3600L) {
            // After the placeholders are set the method returns, so the state flags and the
            // difference are never read for a missing reading.
            imgArrow.setText("--")
            tvBloodSugar.setText("--")
            tvTime.text = "--"
            tvState.text = "--"
            lineLayout.setBackgroundResource(R.drawable.bg_white_solid_24)
            // The white card takes the normal state's colours, and no change is shown.
            tvDifference.text = ""
            setTextColors(ContextCompat.getColor(context, R.color.tv_black), ContextCompat.getColor(context, R.color.tv_black_light))
            return
        }

        imgArrow.setText(BloodSugarUtil.getBloodSugarArrowStringResources(bloodSugarEntity.trend))
        tvBloodSugar.setText(bloodSugarEntity.getBloodSugarString(context))
        tvTime.text = TimeUtil.formatMDHM(bloodSugarEntity.timeCreate * 1000)
        val whiteColor = ContextCompat.getColor(context, R.color.tv_white)
        val blackColor = ContextCompat.getColor(context, R.color.tv_black)
        val lightColor = ContextCompat.getColor(context, R.color.tv_black_light)

        // The three state checks are separate ifs, so when more than one flag is set the last
        // match, normal, decides the text, background and colours. When none is set, those keep
        // what the previous call left.
        if (bloodSugarEntity.isVerifyTargetHigh) {
            tvState.text = context.getString(R.string.blood_sugar_states_high)
            lineLayout.setBackgroundResource(R.drawable.bg_state_high_solid_24)
            // Coloured high and low backgrounds use white for every text, including the unit and
            // the time.
            setTextColors(whiteColor, whiteColor)
        }

        if (bloodSugarEntity.isVerifyTargetLow) {
            tvState.text = context.getString(R.string.blood_sugar_states_low)
            lineLayout.setBackgroundResource(R.drawable.bg_state_low_solid_24)
            setTextColors(whiteColor, whiteColor)
        }

        if (bloodSugarEntity.isVerifyTargetNormal) {
            tvState.text = context.getString(R.string.blood_sugar_states_normal)
            lineLayout.setBackgroundResource(R.drawable.bg_white_solid_24)
            setTextColors(blackColor, lightColor)
        }

        tvDifference.text = ""
        val differValue: Float = bloodSugarEntity.bloodSugarDifference
        val diffText = CommonUtil.getBloodSugarValueString(abs(differValue))
        // Zero and positive changes get a plus sign. The magnitude is formatted from the absolute
        // value, so -0.5 shows as a minus followed by the formatted 0.5.
        tvDifference.text = if (differValue >= 0) "+${diffText}" else "-${diffText}"
    }

    /**
     * Called with no argument it hides the hint. The hint's visibility does not depend on the
     * reading shown.
     */
    fun updateUnbindStateUI(unbindFlag: Boolean = false) {
        lineUnbindHint.visibility = if (unbindFlag) View.VISIBLE else View.GONE
    }

    /** The value, arrow, change and state take [main]; the unit and time take [light]. */
    private fun setTextColors(main: Int, light: Int) {
        tvBloodSugar.setTextColor(main)
        imgArrow.setTextColor(main)
        tvDifference.setTextColor(main)
        tvUnit.setTextColor(light)
        tvTime.setTextColor(light)
        tvState.setTextColor(main)
    }
}
