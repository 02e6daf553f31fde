/*
 * Screen for adding, editing or deleting an insulin record, with a record time, a multi-line
 * message and photos. initView binds the views, and initData then sets the time to now. If an "id"
 * extra is present, initData also loads that record from the server and adds a red delete action
 * to the title bar. Submitting and deleting each run a coroutine that shows loading around a
 * Retrofit call and closes the screen once a non-null result comes back. The record time is kept
 * in epoch seconds and is converted to milliseconds only for the picker and the label.
 */
package com.calrofen.app.ui.activity

import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.calrofen.app.R
import com.calrofen.app.entity.LifeInfoEntity
import com.calrofen.app.ui.view.AddPhotoView
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditTitleManyLinesView
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager

import com.calrofen.app.https.ApiServiceHolder

import app.bloodsugar.AppCommonUtil

import com.bigkoo.pickerview.builder.TimePickerBuilder

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.launch

@Route(path = "/receive/addInsulin")
class AddInsulinActivity : BaseActivity() {

    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var lineMessage: InputEditTitleManyLinesView
    private lateinit var addPhoto: AddPhotoView
    private lateinit var tvConfirm: TextView
    /**
     * Epoch seconds. The submit sends it as is, while display and picker multiply it by 1000 and a
     * picked date is divided by 1000 again.
     */
    private var time: Long = 0
    /**
     * Non-null means edit mode: the record is loaded by this id, it is sent with the submit, and
     * it is the target of delete.
     */
    private var recordId: String? = null

    override fun getContentView(): Int {
        return R.layout.activity_add_insulin
    }

    override fun initData() {
        super.initData()
        time = System.currentTimeMillis() / 1000
        // refreshTimeView reads the lateinit lineTime, so initView must have bound the views
        // before initData runs, or this throws.
        refreshTimeView()
        // The delete action is added only when the extra exists, so a plain add screen has no way
        // to reach showDeleteDialog.
        intent.getStringExtra("id")?.let {
            recordId = it
            loadRecord()

            setTitleRightName(com.calrofen.common.R.string.common_delete)
            setTitleRightColor(com.calrofen.common.R.color.tv_red)
            setTitleRightSl { showDeleteDialog() }
        }
    }

    override fun initListener() {
        super.initListener()
        lineTime.setOnClickListener { showTimePicker() }
        tvConfirm.setOnClickListener { submitRecord() }
    }

    override fun initView() {
        super.initView()

        setTitleName(com.calrofen.common.R.string.add_life_dialog_name_insulin)

        lineTime = findViewById(R.id.lineTime)
        lineMessage = findViewById(R.id.lineMessage)
        addPhoto = findViewById(R.id.addPhoto)
        tvConfirm = findViewById(R.id.tvConfirm)

        addPhoto.initPhotoUtil(this)

        CommonAnalytics.logEvent("add_insulin")
    }

    override fun onPause() {
        super.onPause()
        CommonUtil.hideKeyboard(mContext)
    }

    private fun submitRecord() {
        val message = lineMessage.getValue()
        val pics = addPhoto.getPhotoPics()

        val commonParams = ApiManagerCommon.getCommonParams()
        commonParams["type"] = 2.toString()
        commonParams["title"] = message
        // An empty photo string is left out rather than sent blank. Likewise, an empty recordId is
        // not sent as id, so the server gets the same fields as for a new record.
        if (pics.isNotEmpty()) {
            commonParams["pics"] = pics
        }
        if (recordId != null && recordId!!.isNotEmpty()) {
            commonParams["id"] = recordId!!
        }
        commonParams["time"] = time.toString()

        // Only a non-null result closes the screen. On null the form stays filled for another try,
        // and stopLoading runs after the check in both cases.
        lifecycleScope.launch {
            startLoading()
            val responseResult =
                RetrofitManager.requestKotlin { ApiServiceHolder.service.addMedicine(commonParams) }
            if (responseResult != null) {
                finish()
            }
            stopLoading()
        }
    }

    private fun showDeleteDialog() {
        val dialog = CommDialog(mContext)
        dialog.setMessage(getString(com.calrofen.common.R.string.hint_message_delete_record))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                lifecycleScope.launch {
                    startLoading()

                    val commonParams = ApiManagerCommon.getCommonParams()
                    // The dialog is only wired up when recordId was set, so the empty-string
                    // fallback is not reached from this screen.
                    commonParams["id"] = recordId ?: ""

                    val responseResult =
                        RetrofitManager.requestKotlin { ApiServiceHolder.service.deleteMedicine(commonParams) }

                    if (responseResult != null) {
                        finish()
                    }
                    stopLoading()
                }
            }
        })
        dialog.show()
    }

    private fun loadRecord() {
        recordId?.let {
            val commonParams = ApiManagerCommon.getCommonParams()
            commonParams["id"] = it

            lifecycleScope.launch {
                startLoading()
                val entity = RetrofitManager.requestKotlin<LifeInfoEntity> {
                    ApiServiceHolder.service.getRecordMedicine(commonParams)
                }
                // Server values replace the defaults from initData, including time. The label is
                // then refreshed, because it still shows the current time set earlier.
                if (entity != null) {
                    time = entity.timeMedicine
                    lineMessage.setValue(entity.title)
                    addPhoto.setDataList(CommonUtil.getPhotoFromString(entity.pics))

                    refreshTimeView()
                }
                stopLoading()
            }
        }
    }

    // Date and time picker for the record time, starting at the current value
    private fun showTimePicker() {
        // Closes the keyboard left open by the message field before the picker appears.
        CommonUtil.hideKeyboard(mContext)
        val pvCustomTime =
            TimePickerBuilder(
                mContext
            ) { date, v ->
                time = date.time / 1000
                refreshTimeView()
            }
        AppCommonUtil.showDatePickerDialog(pvCustomTime, mContext)
        // In pickerview order (year, month, day, hour, minute, second), only month, day, hour and
        // minute are editable, matching the month-day-hour-minute label.
        pvCustomTime.setType(booleanArrayOf(false, true, true, true, true, false))
        val tp = pvCustomTime.build()
        val instance = Calendar.getInstance()
        // Opens the picker at the stored time rather than at now, so an edited record starts from
        // its loaded value.
        instance.time = Date(time * 1000)
        tp.setDate(instance)
        tp.show()
    }

    private fun refreshTimeView() {
        lineTime.setValue(TimeUtil.formatMDHM(time * 1000))
    }

}
