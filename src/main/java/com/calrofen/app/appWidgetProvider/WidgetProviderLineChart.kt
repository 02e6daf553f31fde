/*
 * Draws a home-screen widget that shows the latest cached blood sugar reading with state colours,
 * plus a line chart rendered off-screen into a bitmap. An update broadcast goes to
 * super.onReceive, which hands it to onUpdate, and then to fetchBloodSugarData, which requests the
 * chart series and calls onUpdate again when the request completes. onUpdate runs updateWidget for
 * each widget ID. updateWidget picks a layout from the cached reading and device, fills it, and
 * calls renderChartImage when a reading exists. The fields bloodSugarTime, startTime and endTime
 * are shared between the fetch and the chart, so the axis window matches the window sent to the
 * server.
 */
package com.calrofen.app.appWidgetProvider

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews

import app.bloodsugar.BloodSugarRepository

import com.calrofen.app.R
import com.calrofen.common.entity.BloodSugarTimeEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.LanguageUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.ApiCallback
import com.calrofen.retrofit.RetrofitManager

import com.calrofen.app.https.ApiServiceHolder

class WidgetProviderLineChart : AppWidgetProvider() {

    /**
     * Chart series from the last fetch. While it is null, renderChartImage leaves the chart empty;
     * it stays null until a request returns a result or no token is found.
     */
    private var bloodSugarTime: BloodSugarTimeEntity? = null

    /** 起始时间戳 */
    private var startTime: Long

    /** 结束时间戳 */
    private var endTime: Long

    /**
     * Both bounds get a value from TimeUtil at construction, so renderChartImage has a window even
     * before fetchBloodSugarData replaces them.
     */
    init {
        val startMillis = TimeUtil.getTimeStartFromDay(System.currentTimeMillis())
        // In milliseconds, as fetchBloodSugarData sets them and the chart reads them.
        startTime = startMillis
        endTime = TimeUtil.getTimeEndFromDay(System.currentTimeMillis())
    }

    // ==================== 生命周期回调 ====================

    override fun onDisabled(context: Context) = super.onDisabled(context)

    override fun onEnabled(context: Context) = super.onEnabled(context)

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each ID is rebuilt on its own from the same shared fields; an empty array does nothing.
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // AppWidgetProvider's onReceive already sends an update broadcast that carries IDs to
        // onUpdate. The widget is therefore drawn once from whatever bloodSugarTime this instance
        // holds, and drawn again after the fetch completes.
        super.onReceive(context, intent)
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, WidgetProviderLineChart::class.java)
            // IDs come from the manager, not from the intent, so every placed instance of this
            // provider is refreshed.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            if (appWidgetIds.isNotEmpty()) {
                fetchBloodSugarData(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    // ==================== 网络数据获取 ====================

    /**
     * 获取血糖列表数据
     */
    private fun fetchBloodSugarData(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val appToken = CommonCacheManager.getAppToken()
        // 无 Token，使用空数据渲染
        if (appToken.isNullOrEmpty()) {
            // With no token an empty entity is stored instead of null, so renderChartImage still
            // applies the time axis and an empty series.
            this.bloodSugarTime = BloodSugarTimeEntity()
            onUpdate(context, appWidgetManager, appWidgetIds)
            return
        }

        val map = ApiManagerCommon.getCommonParams()
        // Example: at 14:00, endTime becomes 15:00 and startTime becomes 03:00 the same day. Both
        // stay in milliseconds because the chart reads them that way.
        endTime = System.currentTimeMillis() + (1 * 60 * 60 * 1000)// 结束时间为一小时后（毫秒），起始时间为其前 12 小时
        startTime = endTime - 12 * 60 * 60 * 1000
        // The server gets whole seconds; integer division drops the millisecond remainder, so
        // 1700000000999 ms is sent as 1700000000.
        map["start_time"] = (startTime / 1000).toString()
        map["end_time"] = (endTime / 1000).toString()

        RetrofitManager.requestRxjava(
            ApiServiceHolder.service.getBloodSugarDataTimeRxjava(map),
            object : ApiCallback<BloodSugarTimeEntity> {
                // A null result keeps the previous series in place.
                override fun onSuccess(result: BloodSugarTimeEntity?) {
                    if (result != null) {
                        bloodSugarTime = result
                    }
                }

                // The redraw happens here, after the callback chain, so onUpdate and then
                // renderChartImage see the result that onSuccess stored.
                override fun onComplete() {
                    onUpdate(context, appWidgetManager, appWidgetIds)
                }

                // This callback only logs and triggers no redraw itself, so the widget keeps what
                // it last showed.
                override fun onError(code: Int, message: String) {
                    AppLogUtil.printMessage("血糖数据上传失败：$message")
                }
            })
    }

    // ==================== 图表渲染 ====================

    /**
     * 使用 [LineChartBloodSugarView] 绘制折线图并生成 Bitmap，设置到 RemoteViews 的 imgLineChart
     */
    @SuppressLint("MissingInflatedId")
    private fun renderChartImage(context: Context, views: RemoteViews?) {
        // A null RemoteViews leaves the widget without a chart image.
        if (views == null) return

        val layoutInflater = LayoutInflater.from(context)
        // The layout is inflated with no parent, so it exists only to be measured, laid out and
        // drawn by hand below.
        val contentView = layoutInflater.inflate(R.layout.app_widget_line_chart_view_layout, null, false)
        val lineChartBloodSugar = contentView.findViewById<LineChartBloodSugarView>(R.id.lineChart)

        // 先清空数据，并且不绘制目标范围文字
        lineChartBloodSugar.setBloodSugarData(ArrayList(), true)
        lineChartBloodSugar.setDrawTargetText(false)

        // Copied to a local so the null check and the read of bloodSugarData see the same value.
        val tempBloodSugarTime = bloodSugarTime
        if (tempBloodSugarTime != null) {
            // X 轴标签
            val timeNameList = BloodSugarRepository.instance.buildTimeLabels(startTime, endTime)
            // 折线图数据列表
            val lineChartList = BloodSugarRepository.instance
                .buildLineChartDataWithEndCircle(tempBloodSugarTime.bloodSugarData, context, true)

            // The X bounds and labels use the same startTime and endTime as the request, so the
            // points line up with the labels.
            lineChartBloodSugar.setDrawYLineView(false)
            lineChartBloodSugar.setDrawYTextView(false)
            lineChartBloodSugar.setValueXMaxAndMin(startTime, endTime)
            lineChartBloodSugar.setXNameData(timeNameList)
            lineChartBloodSugar.setBloodSugarData(lineChartList, true)
        }

        // The width is fixed at exactly 1080 pixels. The height is UNSPECIFIED, so the content
        // picks its own height and 1980 serves only as a hint.
        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1980, View.MeasureSpec.UNSPECIFIED)
        )
        // Before layout, the view's width and height are 0. The bitmap below is sized from the
        // values set here.
        contentView.layout(0, 0, contentView.measuredWidth, contentView.measuredHeight)

        // 创建 Bitmap 并绘制
        val bitmap = Bitmap.createBitmap(contentView.width, contentView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#00f1f1f1"))
        // Draws the whole view tree into the bitmap, which RemoteViews then carries as a single
        // image.
        contentView.draw(canvas)

        // 设置图表图片到 RemoteViews
        views.setImageViewBitmap(R.id.imgLineChart, bitmap)
    }

    // ==================== 视图更新 ====================

    /**
     * 根据最新血糖数据更新 Widget 视图的文字、颜色、图标、点击跳转等内容
     */
    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Every displayed value comes from the cache, not from bloodSugarTime; only the chart uses
        // the fetched series.
        val bloodSugarNew = CommonCacheManager.getBloodSugarNew()
        val deviceId = CommonCacheManager.getDeviceInfo().id
        val appLanguage = CommonCacheManager.getAppLanguage(context)
        // isRtl holds a View layout-direction constant, not a Boolean. Only the language code "ar"
        // gives RTL.
        val isRtl = if (appLanguage == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        // Strings are resolved through this context so they follow the app's language; the colours
        // below come from the original context.
        val localeContext = LanguageUtil.updateBaseContextLocale(context, appLanguage)

        // === 根据血糖数据和设备绑定状态选择 Widget 布局 ===
        val isDataValid = bloodSugarNew.bloodSugar > 0 && deviceId > 0 && bloodSugarNew.type == 2
        // Examples: bloodSugar 5.6, deviceId 3 and type 2 give the chart layout. bloodSugar 0 with
        // deviceId 0 gives the unconnect layout. deviceId 3 with type 1 gives the null layout.
        val layoutId = when {
            isDataValid -> R.layout.widget_layout_line_chart
            deviceId == 0 -> R.layout.widget_layout_line_chart_unconnect
            else -> R.layout.widget_layout_line_chart_null
        }

        val views = RemoteViews(context.packageName, layoutId)
        // setInt calls setLayoutDirection by method name, so each of the three layouts needs a
        // view with id widget_container.
        views.setInt(R.id.widget_container, "setLayoutDirection", isRtl)

        // 血糖有效时更新文字和折线图
        if (isDataValid) {
            views.setTextViewText(R.id.tvTime, bloodSugarNew.getTimeCreateStrHM())
            views.setTextViewText(R.id.tvBloodSugar, bloodSugarNew.getBloodSugarString(localeContext))
            views.setTextViewText(R.id.tvArrow, BloodSugarRepository.instance.getTrendArrow(bloodSugarNew.trend))

            // The three state checks are independent. If more than one is true, the later one
            // overwrites text and colours; if none is true, the layout's defaults remain.
            if (bloodSugarNew.isVerifyTargetLow) {
                views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_low))
                views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_long_white)
                views.setInt(R.id.lineBloodSugar, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_low_top_solid_16)
                views.setTextColor(R.id.tvTime, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvState, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvBloodSugar, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvArrow, context.getColor(com.calrofen.common.R.color.tv_white_always))
            }

            if (bloodSugarNew.isVerifyTargetNormal) {
                views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_normal))
                views.setInt(R.id.lineBloodSugar, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_normal_top_solid_16)
                views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_long_green)
                views.setTextColor(R.id.tvTime, context.getColor(com.calrofen.common.R.color.tv_black))
                views.setTextColor(R.id.tvState, context.getColor(com.calrofen.common.R.color.tv_black))
                views.setTextColor(R.id.tvBloodSugar, context.getColor(com.calrofen.common.R.color.tv_homeColor_white))
                views.setTextColor(R.id.tvArrow, context.getColor(com.calrofen.common.R.color.tv_black))
            }

            if (bloodSugarNew.isVerifyTargetHigh) {
                views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_high))
                views.setInt(R.id.lineBloodSugar, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_high_top_solid_16)
                views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_long_white)
                views.setTextColor(R.id.tvTime, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvState, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvBloodSugar, context.getColor(com.calrofen.common.R.color.tv_white_always))
                views.setTextColor(R.id.tvArrow, context.getColor(com.calrofen.common.R.color.tv_white_always))
            }
        } else {
            // 血糖无效时，更新空数据/未绑定提示信息和背景
            if (deviceId > 0) {
                // This branch is reached with a positive deviceId but no valid reading, for
                // example bloodSugar 0 or a type other than 2.
                views.setTextViewText(R.id.tvHintMessage, localeContext.getString(com.calrofen.common.R.string.common_data_null))
                views.setInt(R.id.widget_container, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_normal_solid_16)
            } else {
                // Here deviceId is not positive, so the hint asks the user to wear a device.
                views.setTextViewText(R.id.tvHintMessage, localeContext.getString(com.calrofen.common.R.string.common_device_null))
                views.setTextViewText(R.id.tvBindDevice, localeContext.getString(com.calrofen.common.R.string.common_wear_device))
                // RTL picks the _left image and LTR picks the _right one.
                val unconnectBg = if (isRtl != View.LAYOUT_DIRECTION_LTR) {
                    R.mipmap.icon_widget_unconnect_line_chart_left
                } else {
                    R.mipmap.icon_widget_unconnect_line_chart_right
                }
                views.setInt(R.id.widget_container, "setBackgroundResource", unconnectBg)
            }
        }

        // 点击 Widget 打开 App 首页
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Request code appWidgetId + 1 keeps a separate PendingIntent for each widget.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the same code.
        val pendingIntent =
            PendingIntent.getActivity(context, appWidgetId + 1, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

        // 有血糖数据时进行本地渲染图表
        if (bloodSugarNew.bloodSugar > 0) {
            // The chart is drawn whenever the cached reading is positive, using the localized
            // context. This happens before updateAppWidget, so the bitmap is included in the views
            // sent.
            renderChartImage(localeContext, views)
        }
        // 更新小组件
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
