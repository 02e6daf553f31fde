/*
 * Shows a bottom sheet that fetches and charts blood sugar around one logged life event (food,
 * sport, medicine or insulin). The caller first passes the event, its type code and a coroutine
 * scope through setLifeEntity; the dialog's onCreate then binds the views, picks a title and
 * starts the request. When a result arrives, it is fanned out to three UI updaters: the chart with
 * the date range, the four summary rows, and the message line. The type code held in lifeType
 * decides both the title and which endpoint is called.
 */
package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope

import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LifeDataAnalyzeEntity
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.ui.view.LineShowNameValueView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager

import kotlinx.coroutines.launch

class LifeDataAnalyzeDialog(context: Context) : BaseDialog(context) {
    /**
     * View references are bound in onCreate, so reading them before the dialog is created throws
     * because they are lateinit.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvDate: TextView
    private lateinit var lineChartView: LineChartBloodSugarView
    private lateinit var tvMessage: TextView
    private lateinit var tvUnit: TextView
    private lateinit var lineValue1: LineShowNameValueView
    private lateinit var lineValue2: LineShowNameValueView
    private lateinit var lineValue3: LineShowNameValueView
    private lateinit var lineValue4: LineShowNameValueView

    init {
        // Runs in the constructor, so the no-title feature is requested before setContentView in
        // onCreate, as requestFeature requires; the zero decor padding and transparent background
        // let the layout span the full width and draw its own background at the bottom.
        window?.run {
            //去掉标题栏
            requestFeature(Window.FEATURE_NO_TITLE)
            decorView.setPadding(0, 0, 0, 0)

            val layoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.windowAnimations = R.style.dialogSlowPopCollapse
            layoutParams.gravity = Gravity.BOTTOM
            attributes = layoutParams
            setBackgroundDrawableResource(R.color.transparent)
        }
    }

    /**
     * Must be set through setLifeEntity before the dialog is shown, because onCreate goes on to
     * getLifeDataAnalyze, which reads its id.
     */
    private lateinit var lifeEntity: LifeItemEntity

    /**
     * Type codes used here: 1 food, 2 medicine, 3 insulin, 4 sport; any other value leaves the
     * title empty and sends no request.
     */
    private var lifeType = 1

    /**
     * When null, getLifeDataAnalyze launches nothing, so the dialog stays without data.
     */
    private var lifecycleCoroutineScope: LifecycleCoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_food_analyze)
        setCanceledOnTouchOutside(true)
        setCancelable(true)


        tvTitle = findViewById(R.id.tvTitle)

        tvDate = findViewById(R.id.tvDate)
        lineChartView = findViewById(R.id.lineChartView)
        tvMessage = findViewById(R.id.tvMessage)

        tvUnit = findViewById(R.id.tvUnit)
        lineValue1 = findViewById(R.id.lineValue1)
        lineValue2 = findViewById(R.id.lineValue2)
        lineValue3 = findViewById(R.id.lineValue3)
        lineValue4 = findViewById(R.id.lineValue4)

        if (lifeType == 1) {
            tvTitle.text = context.getString(R.string.dialog_life_analyze_title_food)
            getLifeDataAnalyze()
        }
        if (lifeType == 4) {
            tvTitle.text = context.getString(R.string.dialog_life_analyze_title_sport)
            getLifeDataAnalyze()
        }
        if (lifeType == 2) {
            tvTitle.text = context.getString(R.string.dialog_life_analyze_title_medicine)
            getLifeDataAnalyze()
        }

        if (lifeType == 3) {
            tvTitle.text = context.getString(R.string.dialog_life_analyze_title_insulin)
            getLifeDataAnalyze()
        }
        tvUnit.text = CommonUtil.getBloodSugarUnit()
    }

    /**
     * Only stores its arguments, so it has to be called before show() for onCreate to see them.
     */
    fun setLifeEntity(
        entity: LifeItemEntity,
        lifeType: Int,
        lifecycleCoroutineScope: LifecycleCoroutineScope?
    ) {
        this.lifeEntity = entity
        this.lifeType = lifeType
        this.lifecycleCoroutineScope = lifecycleCoroutineScope
    }

    /**
     * A null entity leaves the message unchanged.
     */
    private fun updateMessage(dataAnalyzeEntity: LifeDataAnalyzeEntity?, lifeType: Int) {
        dataAnalyzeEntity?.run {
            if (lifeType == 1) {//美食
                val strings = context.resources.getStringArray(R.array.dataFoodType)
                // type is 1-based, so type 1 reads the first entry of the food type array.
                var typeString = strings[type - 1]
                typeString = "$typeString: "
                val result = typeString + title
                val spannableString = SpannableStringBuilder(result)
                // result starts with typeString, so start is 0 and the colored span covers just
                // the prefix; a prefix of 7 characters colors 0 until 7, and the title after it
                // keeps its default color.
                val start = result.indexOf(typeString, 0, false)
                val end = start + typeString.length
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat
                            .getColor(context, R.color.tv_black)
                    ),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvMessage.text = spannableString
            } else {
                tvMessage.text = title
            }
        }
    }


    private fun updateBloodSugarUI(dataAnalyzeEntity: LifeDataAnalyzeEntity) {
        //血糖数据
        val timeStart = dataAnalyzeEntity.timeStart
        val timeEnd = dataAnalyzeEntity.timeEnd

        // Server times are in seconds and the chart works in milliseconds, hence the factor 1000.
        val timeCreate = dataAnalyzeEntity.time * 1000

        // valueXMax holds the window start and valueXMin the window end; setValueXMaxAndMin and
        // the date text below take them in that order.
        val valueXMax = timeStart * 1000
        val valueXMin = timeEnd * 1000

        val timeStartString = TimeUtil.formatMDHM(valueXMax)
        val timeEndString = TimeUtil.formatMDHM(valueXMin)
        tvDate.text = "$timeStartString ~ $timeEndString"

        //x轴时间间隔为总时长的四分之一
        val everyStep = (valueXMin - valueXMax) / 4
        //记录 x轴显示的时间
        val showTimeList = arrayListOf<String>()
        // The guard keeps the step positive. With a start of 0 and an end of 4000 ms, everyStep is
        // 1000 and the labels fall at 0, 1000, 2000, 3000 and 4000. If the span does not divide by
        // 4, the last label lands short of the end.
        if (valueXMax < valueXMin) {
            (valueXMax..valueXMin step everyStep).forEach {
                val timeString = TimeUtil.formatHM(it)
                showTimeList += timeString
            }
        }


        val foodDataEntityList = arrayListOf<Entry>()
        // The single marker entry sits at the event time, with the pre-event reading converted by
        // CommonUtil.getBloodSugarValue and a copy of the event type and time attached.
        val valueY = CommonUtil.getBloodSugarValue(dataAnalyzeEntity.beforeBloodSugar)

        val lifeItemEntity = LifeItemEntity()
        lifeItemEntity.bloodSugar = dataAnalyzeEntity.beforeBloodSugar

        lifeItemEntity.lifeType = lifeType
        lifeItemEntity.time = dataAnalyzeEntity.time

        foodDataEntityList += Entry(
            timeCreate, valueY, lifeType,
            lifeItemEntity
        )
        //先设置食物数据
        lineChartView.setLifeData(foodDataEntityList)

        val bloodSugarList = dataAnalyzeEntity.dataBloodSugar
        // Without a curve list, the axis range, the time labels and the curve are not set, and
        // only the marker has been passed to the chart.
        bloodSugarList?.run {
            val lineChartEntityList: ArrayList<LineChartEntity> = arrayListOf()
            val lineChartEntity = LineChartEntity()
            lineChartEntity.title = ""
            lineChartEntity.isGradient = true
            lineChartEntity.isEndCircle = false
            lineChartEntity.color = ContextCompat.getColor(mContext, R.color.lineChartToday)
            val entryList = arrayListOf<Entry>()
            bloodSugarList.forEach {
                val valueY = it.bloodSugarValue
                val valueX = it.timeCreate * 1000
                entryList += Entry(valueX, valueY)
            }
            lineChartEntity.data = entryList
            lineChartEntityList += lineChartEntity

            lineChartView.setValueXMaxAndMin(valueXMax, valueXMin)
            lineChartView.setXNameData(showTimeList)

            lineChartView.setDrawLifeIconTime(true)
            lineChartView.setBloodSugarData(lineChartEntityList)
        }


    }

    /**
     * Rows one to four show the reading before the event, the maximum, the minimum and the
     * fluctuation.
     */
    private fun updateBottomUI(lineData: LifeDataAnalyzeEntity?) {
        lineData?.run {
            lineValue1.setValue(bloodSugarBefore)
            lineValue2.setValue(bloodSugarMax)
            lineValue3.setValue(bloodSugarMin)
            lineValue4.setValue(bloodSugarFluctuate)
        }
    }

    fun getLifeDataAnalyze() {
        val params = ApiManagerCommon.getCommonParams()
        // The event id is sent as a string parameter alongside the common parameters.
        params["id"] = lifeEntity.id.toString() + ""
        lifecycleCoroutineScope?.launch {
            // Food and sport have their own endpoints, and every other type, including insulin,
            // goes to the medicine endpoint.
            val data = if (lifeType == 1) {
                RetrofitManager.requestKotlin {
                    ApiManagerCommon.apiService.getFoodDataAnalyze(params)
                }
            } else if (lifeType == 4) {
                RetrofitManager.requestKotlin {
                    ApiManagerCommon.apiService.getSportDataAnalyze(params)
                }
            } else {
                RetrofitManager.requestKotlin {
                    ApiManagerCommon.apiService.getMedicineDataAnalyze(params)
                }
            }
            // A null result skips all three updates.
            data?.run {
                updateBloodSugarUI(data)

                updateBottomUI(data)

                updateMessage(data, lifeType)

            }
        }
    }


}
