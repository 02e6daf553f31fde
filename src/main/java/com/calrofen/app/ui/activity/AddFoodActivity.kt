/*
 * Screen for creating, editing or deleting a food record that holds a meal type, a time, a text
 * and photos. When opened with an "id" extra, it fetches that record through loadRecord and puts a
 * red delete action in the title bar; otherwise it picks a default meal type from the current
 * clock time. The two pickers write recordType and recordTime, and refreshView copies both into
 * the option rows. Confirm sends every field through addFood, including the id when one was given,
 * and the screen closes once a non-null response arrives.
 */
package com.calrofen.app.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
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
import com.calrofen.app.R
import app.bloodsugar.AppCommonUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder
import java.util.Calendar
import java.util.Date

@Route(path = "/receive/addFood")
class AddFoodActivity : BaseActivity() {
    private lateinit var lineTime: OptionNameValueArrowView
    private lateinit var lineType: OptionNameValueArrowView
    private lateinit var lineMessage: InputEditTitleManyLinesView
    private lateinit var addPhoto: AddPhotoView
    private lateinit var tvConfirm: TextView

    /**
     * Time in seconds since the epoch; it is multiplied by 1000 wherever it is formatted or handed
     * to the time picker.
     */
    private var recordTime: Long = 0
    /**
     * Meal type as a 1-based index into dataFoodType, so a value of 2 shows the second label.
     */
    private var recordType: Int = 1
    private var recordId: String? = null
    /**
     * Labels from a string array, filled in initData; refreshView indexes into this list, so it
     * must be loaded before any refresh.
     */
    private lateinit var dataFoodType: List<String>

    override fun getContentView(): Int {
        return R.layout.activity_add_food
    }

    override fun initData() {
        super.initData()

        // A new record gets the current time even if the time picker is never opened.
        recordTime = System.currentTimeMillis() / 1000
        dataFoodType = listOf(*resources.getStringArray(com.calrofen.common.R.array.dataFoodType))

        recordId = intent.getStringExtra("id")

        // A missing or empty id means a new record.
        if (recordId == null || recordId!!.isEmpty()) {
            setDefaultMealType()
        } else {
            // The fetch runs asynchronously, and refreshView is only called once it returns a
            // record, so the rows get their values from the loaded data.
            loadRecord()
            setTitleRightName(com.calrofen.common.R.string.common_delete)
            setTitleRightColor(com.calrofen.common.R.color.tv_red)
            setTitleRightSl { deleteRecord() }
        }
    }

    override fun initListener() {
        super.initListener()
        lineType.setOnClickListener { showTypePicker() }
        lineTime.setOnClickListener { showTimePicker() }
        tvConfirm.setOnClickListener { addRecord() }
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.add_life_dialog_name_food)
        lineTime = findViewById(R.id.lineTime)
        lineType = findViewById(R.id.lineType)
        lineMessage = findViewById(R.id.lineMessage)
        tvConfirm = findViewById(R.id.tvConfirm)
        addPhoto = findViewById(R.id.addPhoto)
        addPhoto.initPhotoUtil(this)

        CommonAnalytics.logEvent("add_food")
    }

    override fun onPause() {
        super.onPause()
        CommonUtil.hideKeyboard(mContext)
    }

    private fun addRecord() {
        val title = lineMessage.getValue()
        val pics = addPhoto.getPhotoPics()
        val objects = ApiManagerCommon.getCommonParams()
        objects["title"] = title
        // Pics is only sent when at least one photo has been chosen.
        if (pics.length > 0) {
            objects["pics"] = pics
        }

        // The id is sent only for a record opened by id.
        if (!recordId.isNullOrEmpty()) {
            objects["id"] = recordId ?: ""
        }

        objects["type"] = recordType.toString()
        objects["time"] = recordTime.toString()
        lifecycleScope.launch {
            startLoading()
            val bean: Any? = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.addFood(objects)
            }
            // On a null result the screen stays open; stopLoading runs in either case.
            if (bean != null) {
                finish()
            }
            stopLoading()
        }
    }

    private fun deleteRecord() {
        val dialog = CommDialog(mContext)
        dialog.setMessage(getString(com.calrofen.common.R.string.hint_message_delete_record))
        dialog.setOnSelectListener(object: OnSelectListener{
            override fun onConfirm() {
                super.onConfirm()
                lifecycleScope.launch {
                    startLoading()
                    val objects = ApiManagerCommon.getCommonParams()
                    // The delete action is only wired up in the branch where recordId is
                    // non-empty, so the empty fallback is not reached from that path.
                    objects["id"] = recordId ?: ""
                    val bean: Any? = RetrofitManager.requestKotlin {
                        ApiServiceHolder.service.deleteFood(objects)
                    }
                    if (bean != null) {
                        finish()
                    }
                    stopLoading()
                }
            }
        })
        dialog.show()
    }
    private fun loadRecord() {
        // Returns without any request when there is no id.
        val id = recordId ?: return
        val objects = ApiManagerCommon.getCommonParams()
        objects["id"] = id
        lifecycleScope.launch {
            startLoading()
            val bean = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getRecordFood(objects)
            }
            bean?.let { data ->
                recordType = data.type
                // The loaded time is stored in seconds, the same unit the pickers and refreshView
                // use.
                recordTime = data.timeFood.toLong()
                lineMessage.setValue(data.title)
                addPhoto.setDataList(CommonUtil.getPhotoFromString(data.pics))
                refreshView()
            }
            stopLoading()
        }
    }

    /**
     * 时间选择
     */
    private fun showTimePicker() {
        CommonUtil.hideKeyboard(mContext)
        val listener = OnTimeSelectListener { date: Date, v: View? ->
            recordTime = date.time / 1000
            refreshView()
        }

        val builder = TimePickerBuilder(mContext, listener)
        AppCommonUtil.showDatePickerDialog(builder, mContext)
        // In this picker library the flags stand for year, month, day, hour, minute and second, so
        // only month, day, hour and minute can be picked.
        builder.setType(booleanArrayOf(false, true, true, true, true, false))
        val timePicker = builder.build()

        val date = Calendar.getInstance()
        date.time = Date(recordTime * 1000)
        timePicker.setDate(date)
        timePicker.show()
    }

    private fun showTypePicker(){
        CommonUtil.hideKeyboard(mContext)
        val listener = OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->
            recordType = options1 + 1
            refreshView()
        }

        val builder = OptionsPickerBuilder(mContext, listener)
        AppCommonUtil.showPickerDialog(builder, mContext)
        val optionsPickerView = builder.build<String>()
        optionsPickerView.setPicker(dataFoodType, null, null)
        // Converts back to a 0-based position, and a type of 0 falls back to the first entry
        // rather than -1.
        optionsPickerView.setSelectOptions(if (recordType == 0) 0 else recordType - 1)
        optionsPickerView.show()
    }

    private fun refreshView(){
        // The same guard keeps a type of 0 from indexing position -1.
        lineType.setValue(dataFoodType[if (recordType > 0) recordType - 1 else 0])
        lineTime.setValue(TimeUtil.formatMDHM(recordTime * 1000))
    }

    fun setDefaultMealType() {
        // The checks run in order and each match overwrites the one before, so the type at 12:30
        // becomes 2, and at 15:00 it stays 4.
        recordType = 4 // outside all of the meal time ranges below
        if (TimeUtil.isTargetTimeInSpecifiedRange("06:00:00", "09:00:00")) {
            recordType = 1
        }
        if (TimeUtil.isTargetTimeInSpecifiedRange("11:00:00", "13:00:00")) {
            recordType = 2
        }
        if (TimeUtil.isTargetTimeInSpecifiedRange("17:00:00", "20:00:00")) {
            recordType = 3
        }
        // This refresh writes to lineType and lineTime, so it relies on initView having already
        // found those views.
        refreshView()
    }
}
