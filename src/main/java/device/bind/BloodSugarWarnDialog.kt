/*
 * Shows a bottom-anchored dialog with the newest cached blood sugar reading and lets the user
 * silence the warning for 15, 30 or 60 minutes. onCreate binds the views, wires each option to
 * snoozeWarning, then fills the labels and the reading. Each option and the close icon store a
 * do-not-disturb deadline in CommonCacheManager, send the home warning check broadcast and
 * dismiss.
 */
package device.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.CustomTextView

class BloodSugarWarnDialog(context: Context?) : BaseDialog(context) {

    private lateinit var tvTimeSelect1: TextView
    private lateinit var tvTimeSelect2: TextView
    private lateinit var tvTimeSelect3: TextView
    private lateinit var tvBloodSugar: CustomTextView
    private lateinit var tvUnit: TextView
    private lateinit var tvTime: TextView
    private lateinit var lineBloodSugar: View
    private lateinit var imgClose: View

    /**
     * Runs at construction, before onCreate sets content, since requestFeature must come before
     * content is added; the window spans the full width, wraps its height and sits at the bottom
     * on a transparent background.
     */
    init {
        window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.windowAnimations = R.style.dialogSlowPopCollapse
            layoutParams.gravity = Gravity.BOTTOM
            it.attributes = layoutParams
            it.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    /**
     * Reads the newest reading from the cache; a deviceId of 0 counts as no reading, so the dialog
     * closes itself instead of showing empty values.
     */
    private fun updateBloodSugarView() {
        val bsNew = CommonCacheManager.getBloodSugarNew()
        if (bsNew.deviceId == 0) {
            dismiss()
            return
        }

        // timeCreate is scaled by 1000, so it is held in seconds and formatted as milliseconds.
        tvTime.text = TimeUtil.formatHM(bsNew.timeCreate * 1000)
        tvBloodSugar.setText(bsNew.getBloodSugarString(mContext))
        tvUnit.text = CommonUtil.getBloodSugarUnit()

        val userInfo = CommonCacheManager.getUserInfoValue()
        // Values at or above the user's alertHighValue get the high style; every value below it,
        // not only low ones, gets the low style.
        if (bsNew.bloodSugar >= userInfo.alertHighValue) {
            lineBloodSugar.setBackgroundResource(R.drawable.bg_state_high_solid_24)
        } else {
            lineBloodSugar.setBackgroundResource(R.drawable.bg_state_low_solid_24)
        }
    }

    /**
     * Suppresses the blood sugar warning for [timeDiff] milliseconds and broadcasts a recheck of the home warning.
     */
    private fun snoozeWarning(timeDiff: Long) {
        CommonCacheManager.setBloodSugarWarnUnDisturbTime(System.currentTimeMillis() + timeDiff)
        BaseApplication.instance.sendBroadcast(Intent(CommonConstant.actiton.checkHomeWarnInfoShow))
        dismiss()
    }

    /**
     * Each label emphasizes its minute count inside the string resource, sized 20 through
     * setTextDifferentSize; the figures match the durations wired in onCreate.
     */
    private fun bindTimeOptions() {
        var str = CommonUtil.setTextDifferentBold(
            context.getString(R.string.dialog_blood_sugar_warn_select_time1), "15"
        ).toString()
        tvTimeSelect1.text = CommonUtil.setTextDifferentSize(str, "15", 20)
        str = CommonUtil.setTextDifferentBold(
            context.getString(R.string.dialog_blood_sugar_warn_select_time2), "30"
        ).toString()
        tvTimeSelect2.text = CommonUtil.setTextDifferentSize(str, "30", 20)
        str = CommonUtil.setTextDifferentBold(
            context.getString(R.string.dialog_blood_sugar_warn_select_time3), "60"
        ).toString()
        tvTimeSelect3.text = CommonUtil.setTextDifferentSize(str, "60", 20)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.calrofen.app.R.layout.dialog_blood_sugar_warn_select)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        tvTimeSelect1 = findViewById(com.calrofen.app.R.id.tvTimeSelect1)
        tvTimeSelect2 = findViewById(com.calrofen.app.R.id.tvTimeSelect2)
        tvTimeSelect3 = findViewById(com.calrofen.app.R.id.tvTimeSelect3)
        tvBloodSugar = findViewById(com.calrofen.app.R.id.tvBloodSugar)
        tvUnit = findViewById(com.calrofen.app.R.id.tvUnit)
        tvTime = findViewById(com.calrofen.app.R.id.tvTime)
        lineBloodSugar = findViewById(com.calrofen.app.R.id.lineBloodSugar)
        imgClose = findViewById(com.calrofen.app.R.id.imgClose)

        // The close icon also goes through snoozeWarning, so it too stores a deadline and sends
        // the broadcast.
        imgClose.setOnClickListener {
            snoozeWarning(20L)
        }

        tvTimeSelect1.setOnClickListener {
            // 15 * 60 * 1000 = 900000 ms, so the stored deadline is the current time plus 900000.
            snoozeWarning(15 * 60 * 1000L)
        }

        tvTimeSelect2.setOnClickListener {
            snoozeWarning(30 * 60 * 1000L)
        }

        tvTimeSelect3.setOnClickListener {
            snoozeWarning(60 * 60 * 1000L)
        }

        // Must run after every findViewById, because both methods touch lateinit views and would
        // throw earlier; updateBloodSugarView may dismiss right here.
        bindTimeOptions()
        updateBloodSugarView()
    }
}
