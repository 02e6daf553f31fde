/*
 * Second sign-up step: collects height, weight, diagnosis type and, for every type except the
 * first, a diagnosis date. It then forwards these together with the five extras from the previous
 * step to SetBloodSugarUnitActivity. Row clicks go through the companion helpers to the picker
 * methods. Height and weight exist only as row text, which their callbacks set directly. Type and
 * date are held in sufferType and sufferTime, whose callbacks update the field and then call
 * refreshDisplay to rebuild both rows from it. Because sufferType starts at 1, the type row is
 * filled in and the date row hidden before anything is picked.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.ui.view.LineValueArrowSelectView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import app.bloodsugar.AppCommonUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CreateUserSetInfoActivity : BaseActivity() {
    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_create_user_set_info
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initListener() {
        super.initListener()
        lineHigh.setOnClickListener { view -> handleHeightRowClick(this, view) }
        lineWeight.setOnClickListener { view -> handleWeightRowClick(this, view) }
        lineType.setOnClickListener { view -> handleTypeRowClick(this, view) }
        lineTime.setOnClickListener { view -> handleTimeRowClick(this, view) }
        findViewById<View>(com.calrofen.app.R.id.tvConfirm).setOnClickListener { view ->
            handleSubmitClick(this, view)
        }
    }

    override fun initView() {
        super.initView()
        lineHigh = findViewById<LineValueArrowSelectView>(com.calrofen.app.R.id.lineHigh)
        lineWeight = findViewById<LineValueArrowSelectView>(com.calrofen.app.R.id.lineWeight)
        lineType = findViewById<LineValueArrowSelectView>(com.calrofen.app.R.id.lineType)
        lineTime = findViewById<LineValueArrowSelectView>(com.calrofen.app.R.id.lineTime)
        BaseApplication.instance.addActivity(this)
        // These defaults lie inside the picker ranges, so the pickers open on them: "170" is index
        // 120 and "60" is index 50.
        lineHigh.value = "170"
        lineWeight.value = "60"
        // With the initial sufferType of 1, this shows the first type label and hides the date
        // row.
        refreshDisplay()
    }

    /**
     * Height and weight are validated from the row text, so they fail only if that text is empty.
     * Checks run in order, and the first failure toasts and returns.
     */
    private fun submitHealthInfo() {
        val high = lineHigh.value
        val weight = lineWeight.value
        if (TextUtils.isEmpty(high)) {
            ToastUtil.showToast(R.string.user_info_please_select_high)
            return
        }
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.showToast(R.string.user_info_please_select_weight)
            return
        }
        if (sufferType == 0) {
            ToastUtil.showToast(R.string.user_info_please_select_diagnosed_type)
            return
        }
        // A date is required only for types above 1. For example, type 2 with sufferTime 0 stops
        // here, while type 1 never asks for a date.
        if (sufferType > 1 && sufferTime == 0L) {
            ToastUtil.showToast(R.string.user_info_please_select_diagnosed_time)
            return
        }
        // The previous step's values are read with getStringExtra and passed on as strings. An
        // extra that is missing is forwarded as null.
        val nextIntent = Intent(mContext, SetBloodSugarUnitActivity::class.java)
        nextIntent.putExtra(
            "nickname",
            intent.getStringExtra("nickname")
        )
        nextIntent.putExtra(
            "firstName",
            intent.getStringExtra("firstName")
        )
        nextIntent.putExtra(
            "lastName",
            intent.getStringExtra("lastName")
        )
        nextIntent.putExtra(
            "sex",
            intent.getStringExtra("sex")
        )
        nextIntent.putExtra(
            "birthday",
            intent.getStringExtra("birthday")
        )
        // Height and weight are sent as the displayed text, for example "170" and "60".
        nextIntent.putExtra("height", lineHigh.value)
        nextIntent.putExtra("weight", weight)
        nextIntent.putExtra("suffer_type", sufferType.toString())
        // suffer_time is added only for types above 1. A date picked before switching back to type
        // 1 stays in sufferTime but is not sent.
        if (sufferType > 1) {
            val time = sufferTime
            nextIntent.putExtra("suffer_time", time.toString())
        }
        CommonUtil.startActivity(mContext, nextIntent)
    }

    private fun refreshDisplay() {
        // sufferType is a 1-based index into data_blood_sugar_diabetes_type1, so 3 shows element
        // 2. The date row is hidden for type 1 and shown for every other type.
        if (sufferType > 0) {
            val resources =
                resources.getStringArray(R.array.data_blood_sugar_diabetes_type1)
            val stringList = resources.toList()
            val index = sufferType - 1
            lineType.value = stringList[index]
            val timeVisibility =
                if (sufferType == 1) View.GONE else View.VISIBLE
            lineTime.visibility = timeVisibility
        }
        val time = sufferTime
        // sufferTime is in seconds, so it is multiplied by 1000 for formatYMD. A value of 0 leaves
        // the row text unchanged.
        if (time > 0L) {
            val format: String =
                TimeUtil.formatYMD(time * 1000L)
            lineTime.value = format
        }
    }

    fun showDatePicker() {
        val pickerView = TimePickerBuilder(
            mContext
        ) { date, view ->
                onDiagnosisDatePicked(this@CreateUserSetInfoActivity, date, view)
            }
        AppCommonUtil.showDatePickerDialog(pickerView, mContext)
        // Year, month and day columns only
        pickerView.setType(booleanArrayOf(true, true, true, false, false, false))
        val timePickerView: TimePickerView = pickerView.build()
        val calendar: Calendar = Calendar.getInstance()
        // Opens on the saved diagnosis date, or on today if none has been picked.
        val date: Date = Date(if (sufferTime > 0L) sufferTime * 1000L else System.currentTimeMillis())
        calendar.time = date
        timePickerView.setDate(calendar)
        timePickerView.show()
    }

    fun showTypePicker() {
        val resources =
            resources.getStringArray(R.array.data_blood_sugar_diabetes_type1)
        val stringList = resources.toList()
        // Maps the 1-based type to a 0-based row; 0 falls back to the first row.
        val targetIndex = if (sufferType == 0) 0 else sufferType - 1
        val pickerView = OptionsPickerBuilder(mContext) { option1, option2, option3, view ->
                onTypePicked(this@CreateUserSetInfoActivity, option1, option2, option3, view)
            }
        AppCommonUtil.showPickerDialog(pickerView, mContext)
        val activity = pickerView.build<String>()
        activity.setPicker(stringList, null, null)
        activity.setSelectOptions(targetIndex)
        activity.show()
    }

    fun showHeightPicker() {
        val currentValue = lineHigh.value
        val heightList = ArrayList<String?>()
        // Builds the heights 50 to 299 as 250 strings, so a height's index is its value minus 50.
        for (h in 50 until 300) heightList.add(h.toString())
        // Looks up the current row text in the list. Text that is not in the list gives -1, which
        // the next step turns into row 0 ("50").
        val currentIndex = heightList.indexOf(currentValue)
        val pickerView = OptionsPickerBuilder(mContext) { option1, option2, option3, view ->
                onHeightPicked(this@CreateUserSetInfoActivity, heightList, option1, option2, option3, view)
            }
        AppCommonUtil.showPickerDialog(pickerView, mContext)
        val activity = pickerView.build<String>()
        activity.setPicker(heightList, null, null)
        val selectIndex = if (currentIndex < 0) 0 else currentIndex
        activity.setSelectOptions(selectIndex)
        activity.show()
    }

    fun showWeightPicker() {
        val currentValue: String = lineWeight.value
        val weightList = ArrayList<String?>()
        // Builds the weights 10 to 199 as 190 strings, so a weight's index is its value minus 10;
        // "60" is index 50.
        for (w in 10 until 200) weightList.add(w.toString())
        val currentIndex = weightList.indexOf(currentValue)
        val pickerView: OptionsPickerBuilder = OptionsPickerBuilder(mContext) { option1, option2, option3, view ->
            onWeightPicked(this@CreateUserSetInfoActivity, weightList, option1, option2, option3, view)
        }
        AppCommonUtil.showPickerDialog(pickerView, mContext)
        val activity = pickerView.build<String>()
        activity.setPicker(weightList, null, null)
        activity.setSelectOptions(currentIndex)
        activity.show()
    }

    private lateinit var lineHigh: LineValueArrowSelectView
    private lateinit var lineWeight: LineValueArrowSelectView
    private lateinit var lineType: LineValueArrowSelectView
    private lateinit var lineTime: LineValueArrowSelectView
    /**
     * Diagnosis date in seconds since the epoch; 0 means unset.
     */
    private var sufferTime = 0L
    /**
     * 1-based type index; 0 would mean unset, but the field starts at 1.
     */
    private var sufferType = 1

    companion object {
        @JvmStatic
        private fun handleTypeRowClick(activity: CreateUserSetInfoActivity, view: View) {
            activity.showTypePicker()
        }

        @JvmStatic
        private fun onDiagnosisDatePicked(activity: CreateUserSetInfoActivity, date: Date, view: View) {
            // Milliseconds are truncated to seconds; refreshDisplay then formats the date back
            // into the row.
            activity.sufferTime = date.time / 1000
            activity.refreshDisplay()
        }

        @JvmStatic
        private fun onTypePicked(
            activity: CreateUserSetInfoActivity,
            option1: Int,
            option2: Int,
            option3: Int,
            view: View
        ) {
            // Converts the 0-based row to the 1-based type. refreshDisplay then updates the label
            // and shows or hides the date row.
            activity.sufferType = option1 + 1
            activity.refreshDisplay()
        }

        @JvmStatic
        private fun onHeightPicked(
            activity: CreateUserSetInfoActivity,
            list: ArrayList<String?>,
            option1: Int,
            option2: Int,
            option3: Int,
            view: View
        ) {
            // orEmpty turns a null list entry into an empty string, because the row value is not
            // nullable.
            activity.lineHigh.value = list[option1].orEmpty()
        }

        @JvmStatic
        private fun onWeightPicked(
            activity: CreateUserSetInfoActivity,
            list: ArrayList<String?>,
            option1: Int,
            option2: Int,
            option3: Int,
            view: View
        ) {
            activity.lineWeight.value = list[option1].orEmpty()
        }

        @JvmStatic
        private fun handleWeightRowClick(activity: CreateUserSetInfoActivity, view: View) {
            activity.showWeightPicker()
        }

        @JvmStatic
        private fun handleHeightRowClick(activity: CreateUserSetInfoActivity, view: View) {
            activity.showHeightPicker()
        }

        @JvmStatic
        private fun handleSubmitClick(activity: CreateUserSetInfoActivity, view: View) {
            activity.submitHealthInfo()
        }

        @JvmStatic
        private fun handleTimeRowClick(activity: CreateUserSetInfoActivity, view: View) {
            activity.showDatePicker()
        }
    }
}
