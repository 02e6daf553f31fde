/*
 * Edits a list of time-of-day alert ranges, each pairing an "HH:mm" hour with a threshold value,
 * and returns the list to the caller. The starting list arrives as a JSON array in the "data"
 * extra and the alert kind in "type"; initData reads both after initView has created the adapter.
 * Tapping a row opens an hour picker and long-pressing opens a value picker; each writes back into
 * the adapter's list and re-sorts it. Adding a row or saving is refused while any row has an empty
 * hour or value. A successful save sends the list to the server under a key chosen by the type and
 * returns the same JSON as the activity result.
 */
package com.calrofen.app.ui.activity

import app.adapter.AlertRangeAdapter
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import kotlinx.coroutines.launch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.google.gson.reflect.TypeToken
/**
 * 设置报警范围界面
 */
class SetWarnAlertValueActivity : BaseActivity() {
    /**
     * Alert kind from the "type" extra, 0 if absent; it picks the request key on save and is
     * echoed back in the result.
     */
    private var warnType = 0
    private lateinit var rvAlertAnge: RecyclerView
    private lateinit var adapter: AlertRangeAdapter
    override fun getContentView(): Int {
        return R.layout.activity_set_warn_alert_value
    }

    override fun getBackgroundColor(): Int {
        return com.calrofen.common.R.color.bg_activity_white
    }

    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.set_warn_info_title)
        rvAlertAnge = findViewById(R.id.recyclerView)
        rvAlertAnge.layoutManager = LinearLayoutManager(mContext)
        adapter = AlertRangeAdapter(mContext)
        rvAlertAnge.adapter = adapter
    }

    override fun initData() {
        super.initData()
        warnType = intent.getIntExtra("type", 0)
        val gson = Gson()
        // A missing "data" extra becomes "[]", so the list parses as empty instead of failing; the
        // TypeToken gives Gson the element type of the list.
        val json = intent.getStringExtra("data") ?: "[]"
        val type = object : TypeToken<ArrayList<AlertRangeEntity>>() {}.type
        val list: ArrayList<AlertRangeEntity> = gson.fromJson(json, type)
        adapter.setDataList(list)
        // An empty list gets one starting row at "00:00" with no value, so the screen never opens
        // blank; that row still fails isAllRangeValid until a value is picked.
        if (adapter.getItemCount() == 0) {
            adapter.getData().add(AlertRangeEntity("", "00:00"))
        }
        sortAndRefresh()
    }

    override fun initListener() {
        super.initListener()
        findViewById<View>(R.id.lineAddTime).setOnClickListener {
            addAlertRange()
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            saveAlertRange()
        }
        adapter.setOnItemClickListener { position, _ ->
            showHourPicker(position)
        }
        adapter.setOnItemLongListener { position, _ ->
            showValuePicker(position)
        }
    }

    //添加一行报警范围设置
    private fun addAlertRange() {
        // A blank row is added only when every existing row has both fields, so this path never
        // leaves more than one incomplete row.
        if (!isAllRangeValid()) {//如果还有数据没填
            ToastUtil.showToast(com.calrofen.common.R.string.set_alert_ange_add_fail)
        } else {
            adapter.getData().add(AlertRangeEntity("", ""))
            adapter.notifyDataSetChanged()
        }
    }

    //确保所有数据都填了
    private fun isAllRangeValid(): Boolean {
        // Returns false as soon as any entry has an empty hour or value; an empty list counts as
        // valid.
        var isAllValid = true
        adapter.getData().forEach {
            if (TextUtils.isEmpty(it.hour) || TextUtils.isEmpty(it.value)) {
                isAllValid = false
            }
        }
        return isAllValid
    }

    //保存
    private fun saveAlertRange() {
        if (!isAllRangeValid()) {//如果还有数据没填
            ToastUtil.showToast(com.calrofen.common.R.string.set_alert_ange_add_fail)
            return
        }
        // The loading state starts here and ends after the request, whether or not data came back.
        startLoading()
        lifecycleScope.launch {
            val params = ApiManagerCommon.getCommonParams()
            // Any type other than the low constant is sent as the high range.
            if (warnType == CommonConstant.warnType.typeLow) {
                params["alert_low_range"] = Gson().toJson(adapter.getData())
            } else {
                params["alert_high_range"] = Gson().toJson(adapter.getData())
            }
            val data = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.setAlertRange(params)
            }
            // Only a non-null response sets RESULT_OK with the type and the list as JSON, then
            // closes the screen; on null the screen stays open and keeps the edits.
            data?.let {
                val intent = Intent()
                    .putExtra("type", warnType)
                setResult(Activity.RESULT_OK, intent.putExtra("data", Gson().toJson(adapter.getData())))
                finish()
            }
            stopLoading()
        }
    }

    /**
     * Offers hours "00" to "23" and the minutes "00" and "30", preselects the row's current time,
     * and on confirm rejects a time already held by any row.
     */
    private fun showHourPicker(position: Int) {
        val data = adapter.getItemData(position)
        val hour = data.hour
        var hourIndex = 0
        var minuteIndex = 0
        val hourList = ArrayList<String>()
        for (i in 0..23) {
            hourList.add((if (i < 10) "0" else "") + i)
        }
        val minuteList = arrayListOf("00", "30")
        if (!TextUtils.isEmpty(hour)) {
            // For example, "07:30" splits at index 2 into "07", giving hourIndex 7, and "30",
            // giving minuteIndex 1; a minute that is not in the list gives -1.
            val splitIndex = hour.indexOf(":")
            hourIndex = hourList.indexOf(hour.take(splitIndex))
            minuteIndex = minuteList.indexOf(hour.substring(splitIndex + 1))
        }
        val pickerBuilder = OptionsPickerBuilder(mContext) { options1, options2, _, _ ->
            var hour = hourList[options1] + ':' + minuteList[options2]
            // The check includes the row being edited, so re-picking its own time also shows the
            // toast and leaves the row unchanged.
            adapter.getData().forEach {
                if (it.hour == hour) {
                    ToastUtil.showToast(com.calrofen.common.R.string.hint_message_select_time_exits_error)
                    return@OptionsPickerBuilder
                }
            }
            adapter.getItemData(position).hour = hour
            sortAndRefresh()
        }
        AppCommonUtil.showPickerDialog(pickerBuilder, mContext)
        val pickerView = pickerBuilder.build<String>()
        pickerView.setNPicker(hourList, minuteList, null)
        pickerView.setSelectOptions(hourIndex, minuteIndex, 0)
        pickerView.show()
    }

    /**
     * In the normal unit there are two wheels, the whole part and one decimal digit 0-9; otherwise
     * there is one wheel, and its pick is converted with getBloodSugarValueMGFromMMOL before it is
     * stored.
     */
    private fun showValuePicker(position: Int) {
        var hourIndex = 0
        var decimalIndex = 0
        var tens:List<String>
        val decimal = CommonUtil.getStringList(0, 10)
        tens = CommonUtil.getStringList(CommonUtil.getBloodSugarValue(2F).toInt(), CommonUtil.getBloodSugarValue(30F).toInt(), true)//范围为2-30
        val data = adapter.getItemData(position)
        val target = CommonUtil.getBloodSugarValueString(data.value)
        if (!TextUtils.isEmpty(target) && target.indexOf(".") > 0) {
            val splitIndex = target.indexOf(".")
            // For example, "5.6" gives hourIndex 5 - 2 = 3 and decimalIndex 6.
            hourIndex = target.substring(0, splitIndex).toInt() - 2
            decimalIndex = target.substring(splitIndex + 1).toInt()
        } else {
            // A value without a dot is looked up directly in the wheel list, giving -1 if it is
            // not there.
            hourIndex = tens.indexOf(target)
        }
        val pickerBuilder = OptionsPickerBuilder(mContext) { options1, options2, _, _ ->
            val value =
                if (CommonUtil.isBloodSugarUnitNormal())
                    // For example, picking "5" and "6" stores "5.6".
                    tens[options1] + "." + decimal[options2]
                else CommonUtil.getBloodSugarValueMGFromMMOL(tens[options1]).toString()
            adapter.getItemData(position).value = value
            sortAndRefresh()
        }
        AppCommonUtil.showPickerDialog(pickerBuilder, mContext)
        val pickerView = pickerBuilder.build<Any>()
        if (CommonUtil.isBloodSugarUnitNormal()) {
            pickerView.setNPicker(tens, decimal, null)
        } else {
            pickerView.setPicker(tens, null, null)
        }
        pickerView.setSelectOptions(hourIndex, decimalIndex)
        pickerView.show()
    }

    //根据时间进行排序
    private fun sortAndRefresh() {
        // Sorts rows by their time and redraws the whole list; it runs after loading and after
        // each picker confirms.
        adapter.getData().sortWith { o1, o2 -> (o1.time - o2.time).toInt() }
        adapter.notifyDataSetChanged()
    }
}
