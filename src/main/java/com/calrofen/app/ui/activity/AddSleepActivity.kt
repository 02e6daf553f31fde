/*
 * Lets the user pick a sleep time and, when the screen is opened with a record id, delete that
 * record on the server. initView binds the time row and confirm button, initListener wires their
 * clicks, and initData seeds the time and reads the "id" extra. initData writes to lineTime, so
 * initView must have run before it. selectedTime holds epoch milliseconds and is shared by the
 * picker, its callback and the displayed label. The delete action appears in the title bar only
 * when a non-empty id was passed.
 */
package com.calrofen.app.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.https.ApiServiceHolder
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

@Route(path = "/receive/addSleep")
class AddSleepActivity : BaseActivity() {
    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var tvConfirm: TextView
    /**
     * Epoch milliseconds. It is zero until initData sets it to the current time.
     */
    private var selectedTime = 0L
    /**
     * Null or empty means a new entry, and then no delete option is shown.
     */
    private var recordId: String? = null


    override fun getContentView(): Int = com.calrofen.app.R.layout.activity_add_sleep

    private fun onEmptyClick() {
    }

    private fun showTimePicker() {
        CommonUtil.hideKeyboard(mContext)
        val selectedDate: Calendar = Calendar.getInstance()
        // Opens the picker on the time already chosen rather than on now, so reopening it keeps
        // the last pick.
        selectedDate.time = Date(selectedTime)
        val pvTime: TimePickerView = TimePickerBuilder(
            mContext
        ) { date, view -> onTimePicked(date, view) }.apply {
            AppCommonUtil.showDatePickerDialog(this, mContext)
            // month, day, hour and minute columns only
            setType(booleanArrayOf(false, true, true, true, true, false))
        }.build()
        pvTime.setDate(selectedDate)
        pvTime.show()
    }

    private fun onTimePicked(date: Date, view: View?) {
        // Stores the time before updating the label, so the label and the next picker opening both
        // use the new value.
        selectedTime = date.time
        lineTime.setValue(TimeUtil.formatMDHM(selectedTime))
    }

    private fun showDeleteDialog() {
        CommDialog(mContext).apply {
            message = getString(R.string.hint_message_delete_record)
            onSelectListener = object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    // Runs in the activity's lifecycle scope, so the request is cancelled if the
                    // screen is destroyed before it returns.
                    this@AddSleepActivity.lifecycleScope.launch {
                        val params = ApiManagerCommon.getCommonParams()
                        // Sends an empty id if recordId is null, although the dialog is only
                        // offered when recordId is non-empty.
                        params["id"] = recordId ?: ""
                        params["email"] = "user@mail.example"
                        params["password"] = "PASSWORD_PLACEHOLDER"
                        val result = RetrofitManager.requestKotlin {
                            ApiServiceHolder.service.deleteFood(params)
                        }
                        // A null result is treated as failure and the screen stays open. Any
                        // non-null result closes it.
                        if (result != null) {
                            finish()
                        }
                    }
                }
            }
        }.show()
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.add_life_dialog_name_sleep)
        lineTime = findViewById(com.calrofen.app.R.id.lineTime)
        tvConfirm = findViewById(com.calrofen.app.R.id.tvConfirm)
    }

    override fun initListener() {
        super.initListener()
        lineTime.setOnClickListener { showTimePicker() }
        tvConfirm.setOnClickListener { onEmptyClick() }
    }

    override fun initData() {
        super.initData()
        // Defaults to the current moment. For example, opening the screen at 22:30 shows that time
        // until the user picks another.
        selectedTime = System.currentTimeMillis()
        lineTime.setValue(TimeUtil.formatMDHM(selectedTime))

        // When the extra is absent, recordId stays null.
        intent.getStringExtra("id")?.let { recordId = it }
        if (!TextUtils.isEmpty(recordId)) {
            setTitleRightName(R.string.common_delete)
            setTitleRightColor(R.color.tv_red)
            setTitleRightSl { showDeleteDialog() }
        }

    }

    private fun onPreInit() {

    }
}
