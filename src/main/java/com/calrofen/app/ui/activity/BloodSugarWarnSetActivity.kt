/*
 * Shows and edits the blood-sugar alert settings: it reads the switches, quiet-hour times, alert
 * values and signal-loss interval from CommonCacheManager, shows them in the views, and writes
 * most of them back in onPause. initData loads the cached values into fields and then calls
 * refreshViews, which reads the view fields, so initView must have run first or a lateinit access
 * throws. The low and high range lists are sent as JSON to SetWarnAlertValueActivity and replaced
 * from its result. Sound choices return through one launcher shared by all four alert rows, routed
 * by the "type" extra.
 */
package com.calrofen.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import com.calrofen.app.ui.view.LineWarnSettingItemView
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.ui.view.LineTitleInfoSwitchView
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.google.gson.Gson
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import app.bloodsugar.AppCommonUtil
import java.util.Calendar
import java.util.Date

class BloodSugarWarnSetActivity : BaseActivity() {

    /**
     * View references are bound in initView and used by the refresh, listener and save paths.
     */
    private lateinit var switchAll: LineTitleInfoSwitchView
    private lateinit var switchCGMPredict: LineTitleInfoSwitchView
    private lateinit var switchNotDisturb: LineTitleInfoSwitchView
    private lateinit var timeSelectStart: OptionNameValueArrowView
    private lateinit var timeSelectEnd: OptionNameValueArrowView
    private lateinit var lineUrgentLow: LineWarnSettingItemView
    private lateinit var lineLow: LineWarnSettingItemView
    private lateinit var lineHigh: LineWarnSettingItemView
    private lateinit var lineSignalLoss: LineWarnSettingItemView

    /**
     * Holds the cached range lists until valueEditorLauncher swaps in an edited copy; reading
     * either before initData throws because they are lateinit.
     */
    private lateinit var lowAlertRanges: List<AlertRangeEntity>
    private lateinit var highAlertRanges: List<AlertRangeEntity>
    /**
     * This default is overwritten in initData and is only ever displayed, never edited or saved
     * here.
     */
    private var urgentLowValueText: String = "3.1"
    /**
     * The picker limits this to 15, 30, 45 or 60, but the cached value read in initData is taken
     * as is; saveSettings persists it.
     */
    private var signalLossIntervalMinutes = 15

    /**
     * Registered as a property initializer so the registration exists before the activity starts,
     * which the Activity Result API requires. One launcher serves all four rows, and the returned
     * "type" chooses which row gets the sound position; a type matching no branch is ignored.
     */
    private val soundPickerLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // A cancelled or empty result leaves every row unchanged.
        val intent = result.data ?: return@registerForActivityResult
        val warnType = intent.getIntExtra("type", 0)
        val position = intent.getIntExtra("position", 0)
        when (warnType) {
            CommonConstant.warnType.typeUrgentLow -> lineUrgentLow.updateSoundPosition(position)
            CommonConstant.warnType.typeLow -> lineLow.updateSoundPosition(position)
            CommonConstant.warnType.typeHigh -> lineHigh.updateSoundPosition(position)
            CommonConstant.warnType.typeSignalLoss -> lineSignalLoss.updateSoundPosition(position)
        }
    }

    /**
     * Receives edited alert ranges as a JSON array and replaces the matching list, but only for
     * the low and high types.
     */
    private val valueEditorLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val intent = result.data ?: return@registerForActivityResult
        val warnType = intent.getIntExtra("type", 0)
        val rangesJson = intent.getStringExtra("data")
        // AlertRangeListType supplies the full generic list type, which Gson needs because the
        // element type is lost at runtime.
        val updatedRanges =
            Gson().fromJson<ArrayList<AlertRangeEntity>>(rangesJson, AlertRangeListType().type)
        when (warnType) {
            CommonConstant.warnType.typeLow -> lowAlertRanges = updatedRanges
            CommonConstant.warnType.typeHigh -> highAlertRanges = updatedRanges
        }
        // Runs for every OK result, even one whose type changed neither list, so the rows always
        // match the current lists.
        refreshAlertValues()
    }

    override fun getContentView(): Int = com.calrofen.app.R.layout.activity_blood_sugar_warn_set

    override fun initData() {
        super.initData()
        // These fields must be set before refreshViews, which copies them into the rows.
        signalLossIntervalMinutes = CommonCacheManager.getWarnSignalLossTimeInterval()
        val userInfo = CommonCacheManager.getUserInfoValue()
        urgentLowValueText = CommonUtil.getBloodSugarValueString(userInfo.alertUrgentLowValue)
        highAlertRanges = userInfo.alertHighData
        lowAlertRanges = userInfo.alertLowData
        refreshViews()
        // Logs the cached states once per initData, after the views are filled.
        logSwitchStates()
    }

    /**
     * Sends six separate analytics events, one for each switch. The "state" value is one of two
     * fixed strings: the first marks on and the second marks off.
     */
    private fun logSwitchStates() {
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeAll)) {
            CommonAnalytics.logEvent("alert_master_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("alert_master_switch",Pair("state","关闭"))
        }
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeCGMPredict)) {
            CommonAnalytics.logEvent("glucose_prediction_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("glucose_prediction_switch",Pair("state","关闭"))
        }
        if (CommonCacheManager.getBloodSugarNotDisturbSwitch()) {
            CommonAnalytics.logEvent("do_not_disturb_mode_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("do_not_disturb_mode_switch",Pair("state","关闭"))
        }
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeLow)) {
            CommonAnalytics.logEvent("low_glucose_alert_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("low_glucose_alert_switch",Pair("state","关闭"))
        }
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeHigh)) {
            CommonAnalytics.logEvent("high_glucose_alert_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("high_glucose_alert_switch",Pair("state","关闭"))
        }
        if (CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeSignalLoss)) {
            CommonAnalytics.logEvent("signal_loss_alert_switch",Pair("state","开启"))
        } else {
            CommonAnalytics.logEvent("signal_loss_alert_switch",Pair("state","关闭"))
        }
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.user_fragment_option_name2)
        switchAll = findViewById(com.calrofen.app.R.id.switchAll)
        switchCGMPredict = findViewById(com.calrofen.app.R.id.switchCGMPredict)
        switchNotDisturb = findViewById(com.calrofen.app.R.id.switchNotDisturb)
        timeSelectStart = findViewById(com.calrofen.app.R.id.timeSelectStart)
        timeSelectEnd = findViewById(com.calrofen.app.R.id.timeSelectEnd)
        lineUrgentLow = findViewById(com.calrofen.app.R.id.lineUrgentLow)
        lineLow = findViewById(com.calrofen.app.R.id.lineLow)
        lineHigh = findViewById(com.calrofen.app.R.id.lineHigh)
        lineSignalLoss = findViewById(com.calrofen.app.R.id.lineSignalLoss)
    }

    /**
     * The urgent-low row gets only a sound listener, so its value cannot be changed here. The low
     * and high rows open the editor activity, and the signal-loss row opens a local picker.
     */
    override fun initListener() {
        super.initListener()
        timeSelectStart.setOnClickListener { showTimePicker(true) }
        timeSelectEnd.setOnClickListener { showTimePicker(false) }
        lineUrgentLow.setOnSelectSound { lineUrgentLow.startSelectSound(soundPickerLauncher) }
        lineLow.setOnSelectSound { lineLow.startSelectSound(soundPickerLauncher) }
        lineHigh.setOnSelectSound { lineHigh.startSelectSound(soundPickerLauncher) }
        lineSignalLoss.setOnSelectSound { lineSignalLoss.startSelectSound(soundPickerLauncher) }
        // The current list is serialized so the editor starts from it. The edited list comes back
        // through valueEditorLauncher with the same type constant.
        lineLow.setOnSelectValue {
            valueEditorLauncher.launch(
                Intent(mContext, SetWarnAlertValueActivity::class.java)
                    .putExtra("type", CommonConstant.warnType.typeLow)
                    .putExtra("data", Gson().toJson(lowAlertRanges))
            )
        }
        lineHigh.setOnSelectValue {
            valueEditorLauncher.launch(
                Intent(mContext, SetWarnAlertValueActivity::class.java)
                    .putExtra("type", CommonConstant.warnType.typeHigh)
                    .putExtra("data", Gson().toJson(highAlertRanges))
            )
        }
        lineSignalLoss.setOnSelectValue { showSignalLossIntervalPicker() }
    }

    /**
     * Fills every view from the fields and the cache. Units come from CommonUtil so the glucose
     * rows follow the user's unit setting, while signal loss is always shown in minutes.
     */
    private fun refreshViews() {
        lineUrgentLow.setUnit(CommonUtil.getBloodSugarUnit())
        lineLow.setUnit(CommonUtil.getBloodSugarUnit())
        lineHigh.setUnit(CommonUtil.getBloodSugarUnit())

        val minuteUnit = getString(R.string.common_unit_minute)
        lineSignalLoss.setUnit(minuteUnit)

        switchNotDisturb.value = CommonCacheManager.getBloodSugarNotDisturbSwitch()
        switchAll.value = CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeAll)
        switchCGMPredict.value = CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeCGMPredict)

        val timeStart = CommonCacheManager.getBloodSugarNotDisturbTimeStart()
        val timeEnd = CommonCacheManager.getBloodSugarNotDisturbTimeEnd()
        // Each time row keeps a raw value, which saveSettings and the picker read back, and
        // separate display text.
        timeSelectStart.setValue(timeStart, TimeUtil.formatToArabicTime(timeStart))
        timeSelectEnd.setValue(timeEnd, TimeUtil.formatToArabicTime(timeEnd))

        // These constants are the same ones the launcher results are matched against.
        lineUrgentLow.setWarnType(CommonConstant.warnType.typeUrgentLow)
        lineLow.setWarnType(CommonConstant.warnType.typeLow)
        lineHigh.setWarnType(CommonConstant.warnType.typeHigh)
        lineSignalLoss.setWarnType(CommonConstant.warnType.typeSignalLoss)

        lineUrgentLow.setValue(urgentLowValueText)
        lineSignalLoss.setValue(signalLossIntervalMinutes.toString())

        refreshAlertValues()
    }

    /**
     * Turns each range list into a single value with CommonUtil.getAlertValue, then formats it for
     * display. It is called both from refreshViews and after an edit returns.
     */
    private fun refreshAlertValues() {
        val lowValue = CommonUtil.getAlertValue(lowAlertRanges)
        val highValue = CommonUtil.getAlertValue(highAlertRanges)
        lineLow.setValue(CommonUtil.getBloodSugarValueString(lowValue))
        lineHigh.setValue(CommonUtil.getBloodSugarValueString(highValue))
    }

    /**
     * Opens an hour-and-minute picker preset from the tapped row's stored value. isStart is
     * captured so the callback writes back into the same row, storing the raw format and the
     * display format separately.
     */
    private fun showTimePicker(isStart: Boolean) {
        val view = if (isStart) timeSelectStart else timeSelectEnd
        val value = view.getValue()
        val builder = TimePickerBuilder(mContext) { date: Date, _: View? ->
            val used = TimeUtil.formatHM(date.time, false)
            val displayed = TimeUtil.formatHM(date.time, true)
            if (isStart) {
                timeSelectStart.setValue(used, displayed)
            } else {
                timeSelectEnd.setValue(used, displayed)
            }
        }
        // The two settings below come after this shared setup, so they override anything it
        // applied to the same builder.
        AppCommonUtil.showDatePickerDialog(builder, mContext)
        // a quiet hour may be later in the day than now, which the shared date range would cut off
        builder.setDateRange(null, null)
        // only the hour and minute columns are shown
        builder.setType(booleanArrayOf(false, false, false, true, true, false))
        // Building must come after all builder settings, because later builder calls do not reach
        // an already built picker.
        val pickerView = builder.build()
        val calendar = Calendar.getInstance()
        // An empty stored value leaves the calendar at the current time.
        if (!TextUtils.isEmpty(value)) {
            calendar.time = Date(TimeUtil.getTimeFromStringHM(value))
        }
        pickerView.setDate(calendar)
        pickerView.show()
    }

    /**
     * Offers four fixed intervals as text labels. Each label is the number followed by the minute
     * unit.
     */
    private fun showSignalLossIntervalPicker() {
        val minuteUnit = getString(R.string.common_unit_minute)
        val options = ArrayList<String>()
        options.add("15" + minuteUnit)
        options.add("30" + minuteUnit)
        options.add("45" + minuteUnit)
        options.add("60" + minuteUnit)

        val selectedIndex = options.indexOf(signalLossIntervalMinutes.toString() + minuteUnit)

        val builder = OptionsPickerBuilder(mContext) { options1: Int, option2: Int, option3: Int, _: View? ->
            val option1 = options[options1].substring(0, options[options1].length - minuteUnit.length)
            signalLossIntervalMinutes = option1.toInt()
            lineSignalLoss.setValue(signalLossIntervalMinutes.toString())
        }
        AppCommonUtil.showPickerDialog(builder, mContext)

        // Only the first column is set, so the picker shows a single wheel.
        val pickerView = builder.build<String>()
        pickerView.setPicker(options, null, null)
        pickerView.setSelectOptions(if (selectedIndex < 0) 0 else selectedIndex)
        pickerView.show()
    }

    /**
     * onPause also fires when this activity launches a child activity, such as the value editor,
     * so the current state is saved at that point too, not only on exit.
     */
    override fun onPause() {
        super.onPause()
        saveSettings()
    }

    /**
     * Saves from the live view state, not from the cache. Switch and time values are whatever the
     * views hold at that moment.
     */
    private fun saveSettings() {
        CommonCacheManager.setBloodSugarNotDisturbSwitch(switchNotDisturb.value)
        CommonCacheManager.setBloodSugarWarnSwitch(CommonConstant.warnType.typeAll, switchAll.value)
        CommonCacheManager.setBloodSugarWarnSwitch(CommonConstant.warnType.typeCGMPredict, switchCGMPredict.value)
        CommonCacheManager.setBloodSugarNotDisturbTimeStart(timeSelectStart.getValue())
        CommonCacheManager.setBloodSugarNotDisturbTimeEnd(timeSelectEnd.getValue())
        // Each row persists its own type and sound position through its own method.
        lineUrgentLow.saveWarnAlertTypeAndSoundPosition()
        lineLow.saveWarnAlertTypeAndSoundPosition()
        lineHigh.saveWarnAlertTypeAndSoundPosition()
        lineSignalLoss.saveWarnAlertTypeAndSoundPosition()
        // The interval is saved from the field, which the signal-loss picker updates, not from the
        // row's displayed text.
        CommonCacheManager.setWarnSignalLossTimeInterval(signalLossIntervalMinutes)
    }

    // carries the generic list type for JSON deserialization
    private class AlertRangeListType : com.google.gson.reflect.TypeToken<ArrayList<AlertRangeEntity>>()
}
