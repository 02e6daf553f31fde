/*
 * Collects a new user's nickname, optional first and last names, gender and birthday, then passes
 * them to CreateUserSetInfoActivity as string extras. Row and confirm clicks go through the
 * companion helpers to showGenderPicker, showBirthdayPicker and submitUserBaseInfo. The picker
 * callbacks write the sex and birthday fields and the matching row labels. submitUserBaseInfo
 * reads those fields, so while either is still 0 submission is blocked. The lateinit view fields
 * are assigned in initView and read by the listeners and pickers, so initView must have run before
 * any of them fire.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.calrofen.app.BaseApplication
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.ui.view.InputEditSingleLineView
import com.calrofen.common.ui.view.LineValueArrowSelectView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import app.bloodsugar.AppCommonUtil
import java.util.Calendar
import java.util.Date

class CreateUserSetBaseActivity : BaseActivity() {
    companion object {
        @JvmStatic
        private fun onBirthdayPicked(activity: CreateUserSetBaseActivity, date: Date, view: View) {
            // Stored as whole seconds since the epoch: integer division drops the milliseconds, so
            // 946684800123 ms becomes 946684800.
            activity.birthday = date.time / 1000
            activity.lineBirthday.value = TimeUtil.formatYMD(date.time)
        }

        @JvmStatic
        private fun onGenderPicked(
            activity: CreateUserSetBaseActivity,
            list: List<String>,
            option1: Int,
            option2: Int,
            option3: Int,
            view: View
        ) {
            // Picker indexes start at 0 but sex starts at 1, leaving 0 to mean "not chosen";
            // picking the first entry (index 0) stores 1. The label comes from the same list the
            // picker showed, so it always matches the index.
            activity.sex = option1 + 1
            activity.lineGender.value = list[option1]
        }

        @JvmStatic
        private fun handleGenderRowClick(activity: CreateUserSetBaseActivity, view: View) {
            activity.showGenderPicker()
        }

        @JvmStatic
        private fun handleBirthdayRowClick(activity: CreateUserSetBaseActivity, view: View) {
            activity.showBirthdayPicker()
        }

        @JvmStatic
        private fun handleConfirmButtonClick(activity: CreateUserSetBaseActivity, view: View) {
            activity.submitUserBaseInfo()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_set_user_base
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initListener() {
        super.initListener()
        lineGender.setOnClickListener { view -> handleGenderRowClick(this, view) }
        lineBirthday.setOnClickListener { view -> handleBirthdayRowClick(this, view) }
        findViewById<View>(R.id.tvConfirm).setOnClickListener { view ->
            handleConfirmButtonClick(this, view)
        }
    }

    override fun initView() {
        super.initView()
        edtNickname = findViewById<InputEditSingleLineView>(R.id.edtNickname)
        edtFirstName = findViewById<InputEditSingleLineView>(R.id.edtFirstName)
        edtLastName = findViewById<InputEditSingleLineView>(R.id.edtLastName)
        lineGender = findViewById<LineValueArrowSelectView>(R.id.lineGender)
        lineBirthday = findViewById<LineValueArrowSelectView>(R.id.lineBirthday)
        BaseApplication.instance.addActivity(this)
    }

    /**
     * Checks run in order (nickname, gender, birthday). The first failure shows its toast and
     * returns without navigating. First and last names are not checked and may be sent empty.
     */
    fun submitUserBaseInfo() {
        this.nickname = edtNickname.getValue()
        if (nickname.length == 0) {
            ToastUtil.showToast(R.string.user_info_please_input_nickname)
            return
        }
        if (sex == 0) {
            ToastUtil.showToast(R.string.user_info_please_select_sex)
            return
        }
        if (birthday == 0L) {
            ToastUtil.showToast(R.string.user_info_please_select_birthday)
            return
        }
        // Sex and birthday travel as strings, for example 2 becomes "2" and 946684800 becomes
        // "946684800". The next activity reads them with getStringExtra and forwards them
        // unchanged.
        val intent = Intent(mContext, CreateUserSetInfoActivity::class.java)
            .putExtra("nickname", nickname)
            .putExtra("firstName", edtFirstName.getValue())
            .putExtra("lastName", edtLastName.getValue())
            .putExtra(
                "sex",
                sex.toString()
            )
            .putExtra("birthday", birthday.toString())
        CommonUtil.startActivity(mContext, intent)
    }

    fun showGenderPicker() {
        // Closes the soft keyboard left open by the name fields before the picker appears.
        CommonUtil.hideKeyboard(this)
        val resources =
            resources.getStringArray(R.array.dataSex)
        val stringList = resources.toList()
        val pickerView = OptionsPickerBuilder(mContext) { option1, option2, option3, view ->
                onGenderPicked(this@CreateUserSetBaseActivity, stringList, option1, option2, option3, view)
            }
        // The shared picker styling is applied to the builder before build(), so the built picker
        // gets it.
        AppCommonUtil.showPickerDialog(pickerView, mContext)
        val activity = pickerView.build<String>()
        activity.setPicker(stringList, null, null)
        // Converts back to a 0-based row: sex 0 (unset) selects row 0, and sex 2 selects row 1.
        val selectIndex = if (sex == 0) 0 else sex - 1
        activity.setSelectOptions(selectIndex)
        activity.show()
    }

    private fun showBirthdayPicker() {
        CommonUtil.hideKeyboard(this)
        val pickerView = TimePickerBuilder(
            mContext
        ) { date, view -> onBirthdayPicked(this@CreateUserSetBaseActivity, date, view) }
        AppCommonUtil.showDatePickerDialog(pickerView, mContext)
        // Year, month and day columns only
        pickerView.setType(booleanArrayOf(true, true, true, false, false, false))
        val timePickerView = pickerView.build()
        val calendar = Calendar.getInstance()
        // Seconds are turned back into milliseconds; an unset birthday (0) opens the picker on
        // today.
        val date = Date(if (birthday > 0L) birthday * 1000L else System.currentTimeMillis())
        calendar.time = date
        timePickerView.setDate(calendar)
        timePickerView.show()
    }

    private lateinit var edtNickname: InputEditSingleLineView
    private lateinit var edtFirstName: InputEditSingleLineView
    private lateinit var edtLastName: InputEditSingleLineView
    private lateinit var lineGender: LineValueArrowSelectView
    private lateinit var lineBirthday: LineValueArrowSelectView
    /**
     * 0 means unset; otherwise it is the index in dataSex plus 1.
     */
    private var sex = 0
    /**
     * Birthday in seconds since the epoch; 0 means unset.
     */
    private var birthday = 0L
    private var nickname: String = ""
}
