/*
 * Lets the user create, view, edit or delete one fingertip blood-sugar record. initData picks the
 * mode from the "id" extra. Without one, a meal-time type is chosen from the current clock; with
 * one, the record is fetched and a delete action is added to the title bar. recordType and
 * recordTime are the shared state: the two pickers and the loaded record write them, updateDisplay
 * renders them, and addRecord sends them with the typed value. updateDisplay, reached from
 * initData, reads the lateinit views, so initView must run before initData.
 */
package com.calrofen.app.ui.activity

import android.text.InputType
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.calrofen.app.R
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.OptionNameEditView
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.EditTextUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.https.ApiServiceHolder
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

/**
 * 记录手指血糖
 */
@Route(path = "/receive/addFingertip")
class AddFingertipActivity : BaseActivity() {

    /**
     * Kept in seconds; the pickers and formatter multiply by 1000 to get milliseconds.
     */
    private var recordTime: Long = 0// 单位s，创建时间
    /**
     * One-based position in dataFoodState: type 1 shows entry 0, and the type picker selects row
     * recordType - 1.
     */
    private var recordType = 1// 血糖类型
    /**
     * Null or empty means a new record; otherwise the screen edits and deletes this record.
     */
    private var recordId: String? = null
    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var lineType: OptionNameValueArrowView
    private lateinit var lineMessage: OptionNameEditView
    private lateinit var tvConfirm: TextView
    /**
     * Entry i is the label for type i + 1.
     */
    private lateinit var dataFoodState: List<String>// 血糖类型集合


    override fun getContentView(): Int {
        return R.layout.activity_add_fingertip
    }

    override fun initData() {
        super.initData()
        // A new record is stamped with the moment the screen opened unless the time picker changes
        // it.
        recordTime = System.currentTimeMillis() / 1000
        dataFoodState = resources.getStringArray(com.calrofen.common.R.array.dataFoodState).toList()
        recordId = intent.getStringExtra("id")
        // A null id and an empty id both count as a new record.
        if (recordId == null || recordId!!.isEmpty()) {// 新建
            setDefaultTypeByTime()//  餐时
        } else {// 查看或者编辑
            // The load is asynchronous, so until it returns, saving would send the defaults: type
            // 1 and the opening time.
            loadRecord()
            setTitleRightName(com.calrofen.common.R.string.common_delete)
            setTitleRightColor(com.calrofen.common.R.color.tv_red)
            setTitleRightSl {
                showDeleteDialog()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        lineType.setOnClickListener {
            showTypePicker()
        }
        lineTime.setOnClickListener {
            showTimePicker()
        }
        tvConfirm.setOnClickListener {
            addRecord()
        }
    }

    override fun initView() {
        super.initView()

        setTitleName(com.calrofen.common.R.string.add_life_dialog_name_finger)
        lineTime = findViewById(R.id.lineTime)
        lineType = findViewById(R.id.lineType)
        lineMessage = findViewById(R.id.lineMessage)
        tvConfirm = findViewById(R.id.tvConfirm)
        // Commas are accepted in the input; addRecord turns them into decimal points before
        // parsing.
        EditTextUtil.edtInputNumberWithComma(lineMessage.editView)
        lineMessage.setName(
            getString(
                com.calrofen.common.R.string.add_fingertip_name1,
                CommonUtil.getBloodSugarUnit()
            )
        )
        lineMessage.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        CommonAnalytics.logEvent("add_fingertip")
    }

    override fun onPause() {
        super.onPause()
        CommonUtil.hideKeyboard(mContext)
    }


    /**
     * 确认
     */
    private fun addRecord() {
        // Trimming first makes input with only spaces count as empty.
        var fb_val = lineMessage.getValue().trim().toString()
        if (fb_val.isEmpty()) {
            ToastUtil.showToast(com.calrofen.common.R.string.hint_message_please_input_content)
            return
        }
        // Both the ASCII and the full-width comma become a dot, so "5,6" parses as 5.6.
        fb_val = fb_val.replace(",", ".")
        fb_val = fb_val.replace("，", ".")
        val userInfoEntity = CommonCacheManager.getUserInfoValue()
        var value = CommonUtil.getValueFloatFromString(fb_val)
        // A mg/dL entry is converted to mmol/L here, with its decimal kept (98.9 gives 5.5), so the
        // value sent and the target_high and target_low comparisons below are all in mmol/L.
        if (!CommonUtil.isBloodSugarUnitNormal()) {// 单位不为mg/dl,强制转换为 mg/dl
            value = CommonUtil.getValueOneDecimalPlace(value / 18f)
        }
        // Both bounds are inclusive and high is tested first. With target_low 3.9 and target_high
        // 10.0, a value of 10.0 gives 5, 3.9 gives -5 and 6.2 gives 0.
        val targetLevel = when {
            value >= userInfoEntity.target_high -> {// > 高
                5
            }

            value <= userInfoEntity.target_low -> {// < 低
                -5
            }

            else -> {// 适中
                0
            }
        }
        val params = ApiManagerCommon.getCommonParams()
        params.put("fb_val", value.toString())
        // The id is added only in edit mode, so a new record is sent without one.
        if (recordId != null && recordId!!.isNotEmpty()) {
            params.put("id", recordId!!)
        }
        params.put("type", recordType.toString())
        params.put("create_time", recordTime.toString())
        params.put("target_level", targetLevel.toString())
        // A non-null response closes the screen. After a null result, stopLoading still runs and
        // the entered data stays on screen.
        lifecycleScope.launch {
            startLoading()
            val entity = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.addFingertip(params)
            }
            if (entity != null) {
                finish()
            }
            stopLoading()
        }
    }

    /**
     * 根据当前时间，设置默认餐时
     */
    private fun setDefaultTypeByTime() {
        // The checks run in order and each match overwrites the last. A moment matching two ranges
        // ends with the later type, and times from 21:00 to 02:00 match none and keep
        // DEFAULT_TYPE.
        recordType = DEFAULT_TYPE
        // 02:00:00 03:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("02:00:00", "03:00:00")) {
            recordType = 7
        }
        //03:00:00 08:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("03:00:00", "08:00:00")) {
            recordType = 1
        }
        //08:00:00 11:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("08:00:00", "11:00:00")) {
            recordType = 2
        }
        //11:00:00 13:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("11:00:00", "13:00:00")) {
            recordType = 3
        }
        //13:00:00 17:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("13:00:00", "17:00:00")) {
            recordType = 4
        }
        //17:00:00 18:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("17:00:00", "18:00:00")) {
            recordType = 5
        }
        //18:00:00 21:00:00
        if (TimeUtil.isTargetTimeInSpecifiedRange("18:00:00", "21:00:00")) {
            recordType = 6
        }
        // Type 8 is only shown if dataFoodState has at least 8 entries, because updateDisplay
        // checks the range.
        updateDisplay()
    }


    /**
     * 显示删除选项
     */
    private fun showDeleteDialog() {
        val commDialog = CommDialog(mContext)
        commDialog.setMessage(getString(com.calrofen.common.R.string.hint_message_delete_record))
        commDialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                lifecycleScope.launch {
                    startLoading()
                    val params = ApiManagerCommon.getCommonParams()
                    // The delete action exists only in edit mode, where recordId is non-empty, so
                    // the empty fallback only satisfies the type.
                    params.put("id", recordId ?: "")
                    val entity = RetrofitManager.requestKotlin {
                        ApiServiceHolder.service.deleteFingertip(params)
                    }
                    if (entity != null) {
                        finish()
                    }
                    stopLoading()
                }
            }
        })
        commDialog.show()

    }


    /**
     * 加载记录
     */
    private fun loadRecord() {
        if (recordId != null) {
            val params = ApiManagerCommon.getCommonParams()
            params.put("id", recordId!!)
            lifecycleScope.launch {
                startLoading()
                val entity = RetrofitManager.requestKotlin {
                    ApiServiceHolder.service.getRecordFingertip(params)
                }
                if (entity != null) {
                    // The fetched values replace the defaults from initData, so a later save keeps
                    // the stored type and time unless a picker changes them.
                    recordType = entity.type
                    recordTime = entity.timeFingertip
                    lineMessage.setValue(CommonUtil.getBloodSugarValueString(entity.valueFingertip))
                    updateDisplay()
                }
                stopLoading()
            }

        }
    }

    /**
     * 选择时间
     */
    private fun showTimePicker() {
        CommonUtil.hideKeyboard(mContext)

        val pvTime = TimePickerBuilder(mContext) { date, v ->
            recordTime = date!!.time / 1000
            updateDisplay()
        }

        AppCommonUtil.showDatePickerDialog(pvTime, mContext)
        // Only month, day, hour and minute are selectable. The year and seconds columns are
        // hidden, so the seconds come from the picked Date.
        pvTime.setType(booleanArrayOf(false, true, true, true, true, false))
        val view = pvTime.build()
        val calendar = Calendar.getInstance()
        // The picker opens on the record's current time, converted back to milliseconds.
        calendar.time = Date(recordTime * 1000)
        view.setDate(calendar)
        view.show()
    }

    /**
     * 选择餐时
     */
    private fun showTypePicker() {
        CommonUtil.hideKeyboard(mContext)

        //条件选择器初始化
        val pvOptions =
            OptionsPickerBuilder(
                mContext
            ) { options1, _, _, _ ->
                recordType = options1 + 1
                updateDisplay()
            }

        AppCommonUtil.showPickerDialog(pvOptions, mContext)

        val view = pvOptions.build<String>()
        view.setPicker(dataFoodState, null, null)
        //设置默认选中项目
        val index = if (recordType == 0) 0 else (recordType - 1)
        view.setSelectOptions(index)
        view.show()
    }


    /**
     * 更新显示
     */
    private fun updateDisplay() {
        val typeSize = dataFoodState.size

        // A type outside 1..size leaves the type row's previous text unchanged.
        if (recordType in 1..typeSize) {
            lineType.setValue(dataFoodState[(if (recordType > 0) recordType - 1 else 0)])
        }
        // formatMDHM is given milliseconds.
        lineTime.setValue(TimeUtil.formatMDHM(1000 * recordTime))
    }


    companion object {
        /**
         * Used for new records whose opening time falls in none of the ranges in
         * setDefaultTypeByTime.
         */
        const val DEFAULT_TYPE = 8
    }
}
