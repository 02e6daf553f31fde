/*
 * Screen for adding, editing or deleting a sport record made of a time, a multi-line note and
 * photos. initView binds the views, then initData sets the time to now and, when an "id" extra is
 * present, loads that record and adds a red delete action to the title bar. The time is kept in
 * whole seconds and multiplied by 1000 wherever it is shown or handed to the picker. Each server
 * call runs in lifecycleScope between startLoading and stopLoading, and a non-null result from
 * saving or deleting closes the screen.
 */
package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.bloodsugar.AppCommonUtil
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
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.calrofen.app.https.ApiServiceHolder
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

@Route(path = "/receive/addSport")
class AddSportActivity : BaseActivity() {
    //choose time
    private var time: Long = 0
    /**
     * Null means a new record; it is set only from the "id" extra, and when set, addRecord sends
     * it so the server updates instead of creating.
     */
    private var recordId: String? = null
    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var lineMessage: InputEditTitleManyLinesView
    private lateinit var addPhoto: AddPhotoView
    private lateinit var tvConfirm: TextView

    override fun getContentView(): Int {
        return R.layout.activity_add_sport
    }


    override fun initData() {
        super.initData()
        // Seconds since the epoch, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
        time = System.currentTimeMillis() / 1000
        updateTimeLabel()
        // Without this extra, nothing is loaded and no delete action is added.
        val id = intent.getStringExtra("id")
        if (id != null) {
            recordId = id
            //load record
            getRecord()
            //show delete btn
            setTitleRightName(com.calrofen.common.R.string.common_delete)
            setTitleRightColor(com.calrofen.common.R.color.tv_red)
            // Delete is offered only in edit mode, which is why deleteRecord can rely on recordId
            // being set.
            setTitleRightSl(this::onDeleteClick)
        }
    }

    override fun initListener() {
        super.initListener()
        lineTime.setOnClickListener(this::onTimeClick)
        tvConfirm.setOnClickListener(this::onConfirmClick)
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.add_life_dialog_name_sport)
        lineTime = findViewById(R.id.lineTime)
        lineMessage = findViewById(R.id.lineMessage)
        addPhoto = findViewById(R.id.addPhoto)
        tvConfirm = findViewById(R.id.tvConfirm)
        addPhoto.initPhotoUtil(this)
        CommonAnalytics.logEvent("add_sport")
    }

    fun onConfirmClick(view: View) {
        addRecord()
    }

    fun onTimeClick(view: View) {
        showTimePicker()
    }

    private fun showTimePicker() {
        CommonUtil.hideKeyboard(mContext)
        // The callback forces the date with !!, so a null date from the picker would throw.
        val timePickerView = TimePickerBuilder(
            mContext
        ) { date: Date?, v: View ->
            onTimeSelected(
                date!!, v
            )
        }
        AppCommonUtil.showDatePickerDialog(timePickerView, mContext)
        // show month, day, hour and minute only
        timePickerView.setType(booleanArrayOf(false, true, true, true, true, false))
        val pickerView = timePickerView.build()
        val calendar = Calendar.getInstance()
        // Converts the stored seconds back to milliseconds so the picker opens on the current
        // value, whether the default or a loaded one.
        calendar.setTime(Date(time * 1000))
        pickerView.setDate(calendar)
        pickerView.show()
    }

    fun onTimeSelected(date: Date, v: View?) {
        // Integer division drops the milliseconds, e.g. 1,700,000,059,999 ms becomes
        // 1,700,000,059.
        time = date.time / 1000
        updateTimeLabel()
    }

    fun onDeleteClick(view: View) {
        deleteRecord()
    }

    private fun updateTimeLabel() {
        lineTime.setValue(TimeUtil.formatMDHM(time * 1000))
    }

    private fun addRecord() {
        val message = lineMessage.getValue()
        val pics = addPhoto.getPhotoPics()
        val params = ApiManagerCommon.getCommonParams()
        params["title"] = message
        // An empty photo list is left out of the request instead of being sent empty.
        if (pics.isNotEmpty()) {
            params["pics"] = pics
        }
        // addSport serves both create and update; only the presence of "id" tells them apart.
        if (recordId?.isNotEmpty() == true) {
            params["id"] = recordId ?: ""
        }
        params["time"] = time.toString()
        lifecycleScope.launch {
            startLoading()
            RetrofitManager.requestKotlin(apiCall = {
                ApiServiceHolder.service.addSport(params)
            })?.apply {
                // The screen closes only on a non-null result; otherwise it stays open with the
                // user's input kept.
                finish()
            }
            // Runs after the request returns, whether or not a result came back.
            stopLoading()
        }

    }

    private fun deleteRecord() {
        // Deletion happens only from the dialog's confirm callback, never directly from the title
        // action.
        val dialog = CommDialog(mContext)
        dialog.setMessage(getString(com.calrofen.common.R.string.hint_message_delete_record))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                lifecycleScope.launch {
                    startLoading()
                    val params = ApiManagerCommon.getCommonParams()
                    params["id"] = recordId ?: ""
                    RetrofitManager.requestKotlin {

                        ApiServiceHolder.service.deleteSport(params)
                    }?.apply {
                        finish()
                    }
                    stopLoading()
                }
            }
        })
        dialog.show()
    }

    private fun getRecord() {
        recordId?.let {
            val params = ApiManagerCommon.getCommonParams()
            params["id"] = it
            lifecycleScope.launch {
                startLoading()
                RetrofitManager.requestKotlin {
                    ApiServiceHolder.service.getRecordSport(params)
                }?.apply {
                    // Qualified so the assignment reaches the activity's field rather than a
                    // member of the loaded record; timeSport is taken as seconds, matching how
                    // time is used.
                    this@AddSportActivity.time = timeSport.toLong()
                    lineMessage.setValue(title)
                    addPhoto.setDataList(CommonUtil.getPhotoFromString(pics))
                    // Replaces the label showing the default "now" time set in initData with the
                    // loaded time.
                    updateTimeLabel()
                }
                stopLoading()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        CommonUtil.hideKeyboard(mContext)
    }

}
