package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrofen.app.R
import com.calrofen.app.ui.view.AddPhotoView
import com.calrofen.common.R as CommonR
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
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.AppCommonUtil

/**
 * Screen for a medication record: with no "id" extra it creates a record, and with one it loads,
 * edits or deletes that record.
 */
@Route(path = "/receive/addMedicine")
class AddMedicineActivity : BaseActivity() {
    
    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var lineMessage: InputEditTitleManyLinesView
    private lateinit var addPhoto: AddPhotoView
    private lateinit var tvConfirm : TextView
    
    /**
     * Held in seconds and multiplied by 1000 wherever a millisecond value is needed, e.g.
     * 1700000000 becomes 1700000000000 for formatting and for the picker.
     */
    private var time : Long = 0 //用药时间
    /**
     * Null means add mode; it is only set from the intent extra in initData, and its presence
     * decides whether requests carry an id.
     */
    private var recordId : String? = null//记录Id
    
    override fun getContentView(): Int {
        return R.layout.activity_add_medicine
    }
    
    override fun initData() {
        super.initData()
        // Defaults to the current time so a new record has a valid time without opening the
        // picker; in edit mode getRecord later overwrites it.
        time = System.currentTimeMillis() / 1000
        updateTimeView()
        
        // The block runs only when the extra is present, so the red delete button in the title bar
        // exists only in edit mode.
        intent.getStringExtra("id")?.apply {
            recordId = this
            getRecord()
            setTitleRightName(CommonR.string.common_delete)
            setTitleRightColor(CommonR.color.tv_red)
            setTitleRightSl { deleteRecord() }
        }
    }
    
    override fun initListener() {
        super.initListener()
        lineTime.setOnClickListener { showTimePicker() }
        tvConfirm.setOnClickListener { addRecord() }
    }
    
    override fun initView() {
        super.initView()
        setTitleName(CommonR.string.add_life_dialog_name_medicine)
        lineTime = findViewById(R.id.lineTime)
        lineMessage = findViewById(R.id.lineMessage)
        addPhoto = findViewById(R.id.addPhoto)
        tvConfirm = findViewById(R.id.tvConfirm)
        addPhoto.initPhotoUtil(this)
        CommonAnalytics.logEvent("add_medicine")
    }
    
    /**
     * 选择时间
     */
    private fun showTimePicker() {
        CommonUtil.hideKeyboard(mContext)
        // The callback turns the picked Date back into whole seconds, dropping milliseconds
        // (1700000000123 becomes 1700000000), and then refreshes the displayed value.
        val pvTime = TimePickerBuilder(mContext) { date, _ ->
            time = date.time / 1000
            updateTimeView()
            
        }
        AppCommonUtil.showDatePickerDialog(pvTime, mContext)
        // 只显示月、日、时、分
        pvTime.setType(booleanArrayOf(false, true, true, true, true, false))
        val tp = pvTime.build()
        // Presets the picker with the stored time so reopening it shows the last choice rather
        // than the current moment.
        val c = Calendar.getInstance()
        c.time = Date(time * 1000)
        tp.setDate(c)
        tp.show()
    }
    
    /**
     * 更新时间
     */
    private fun updateTimeView(){
        lineTime.setValue(TimeUtil.formatMDHM(time*1000))
    }
    
    /**
     * 增加记录
     */
    private fun addRecord() {
        val declare = lineMessage.getValue()
        val photos = addPhoto.getPhotoPics()
        // 设置基础公共参数
        val params = ApiManagerCommon.getCommonParams()
        params["type"] = "1".toString()
        params["title"] = declare
        // The pics parameter is sent only when at least one photo string exists; otherwise the
        // request omits it.
        if (photos.length > 0) {
            //上传的照片
            params["pics"] = photos.toString()
        }
        
        //有记录Id时为编辑操作
        if (!recordId.isNullOrEmpty()){
            params["id"] = recordId?: ""
        }
        //时间
        params["time"] = time.toString()
        // The activity closes only on a non-null result; on failure it stays open with the user's
        // input intact, and stopLoading runs in both cases.
        lifecycleScope.launch {
            startLoading()
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.addMedicine(params)
            }
            result?.apply {
                finish()
            }
            stopLoading()
        }
    }
    
    /**
     * 删除记录
     */
    private fun deleteRecord(){
        val tipDialog = CommDialog(mContext)
        tipDialog.setMessage(getString(CommonR.string.hint_message_delete_record))
        // The delete request is sent only after the user confirms in the dialog.
        tipDialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                lifecycleScope.launch {
                    startLoading()
                    // 设置基础公共参数
                    val params = ApiManagerCommon.getCommonParams()
                    // 表单参数
                    params["id"] = recordId?: ""
                    val result = RetrofitManager.requestKotlin {
                        ApiServiceHolder.service.deleteMedicine(params)
                    }
                    result?.apply {
                        finish()
                    }
                    stopLoading()
                }
            }
        })
        tipDialog.show()
    }
    
    /**
     * 获取记录
     */
    private fun getRecord(){
        // Returns immediately when there is no id, so no request is made in add mode.
        val id = recordId?: return
        // 设置基础公共参数
        val params = ApiManagerCommon.getCommonParams()
        // 表单参数
        params["id"] = id
        lifecycleScope.launch {
            startLoading()
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getRecordMedicine(params)
            }
            result?.apply {
                // Qualified because inside apply the receiver is the result; timeMedicine, title
                // and pics come from it, while time must be written to the activity before
                // updateTimeView formats it.
                this@AddMedicineActivity.time = timeMedicine
                lineMessage.setValue(title)
                addPhoto.setDataList(CommonUtil.getPhotoFromString(pics))
                updateTimeView()
            }
            stopLoading()
        }
    }
    
    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen is paused, such as when another activity or
        // the home screen takes over.
        CommonUtil.hideKeyboard(mContext)
    }
}
