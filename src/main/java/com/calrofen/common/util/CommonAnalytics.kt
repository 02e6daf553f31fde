/*
 * Sends named analytics events to Firebase Analytics from one process-wide singleton that holds a
 * single Firebase handle. init must run first to set that handle, because both logEvent overloads
 * use a safe call and silently drop events while it is null. Callers pass one of the string event
 * ids declared here, plus optional key/value pairs that are turned into Bundle parameters.
 */
package com.calrofen.common.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object CommonAnalytics {
    // = Event id=============================================================
    const val typeAddFingertip = "add_fingertip"            // 添加指尖血
    const val typeAddFood = "add_food"                      // 添加饮食
    const val typeAddInsulin = "add_insulin"                // 添加胰岛素
    const val typeAddMedicine = "add_medicine"              // 添加药物
    const val typeAddSport = "add_sport"                    // 添加运动
    const val typeLifeRecord = "life_record"                // 生活记录
    const val typeUserGuide = "user_guide"                  // 用户指南
    const val typeWearProcessGuide = "wear_process_guide"   // 佩戴流程指导
    const val typeBindDevice = "bind_device"                // 绑定设备
    const val typeUnbindDevice = "unbind_device"            // 解绑设备
    const val typeDeviceReportRecord = "device_report_record"   // 设备上报记录
    const val typeCGMTargetSet = "glucose_target_range_setting" // 血糖目标范围设置
    const val typeCGMReport = "device_data_report"          // 设备数据上报
    const val typeStatusticsDevice = "device_data_statistics"   // 设备统计
    const val typeStatusticsSingle = "daily_data_statistics"    // 单日数据统计
    const val typeStatusticsMany = "multi_day_data_statistics"  // 多日数据统计
    const val typeDeviceManagerRecord = "device_management_record"  // 设备管理记录
    const val typeAlertHighSwitch = "high_glucose_alert_switch" // 高血糖提示开关
    const val typeAlertLowSwitch = "low_glucose_alert_switch"   // 低血糖提示开关
    const val typeAlertSugnalLossSwitch = "signal_loss_alert_switch"        // 信号丢失提示开关
    const val typeAlertMasterSwitch = "alert_master_switch"        // 提醒总开关
    const val typeAppPermission = "app_permission_check"        // APP权限检测
    const val typeCGMPredictionSwitch = "glucose_prediction_switch" // 血糖预测开关
    const val typeCGMUnitSet = "glucose_unit_switch"            // 血糖单位设置
    const val typeCGMDataLst = "glucose_data_list"              // 血糖数据记录列表
    const val typeLanguageSet = "language_setting"              // 语种设置
    const val typeDisturdModeSwitch = "do_not_disturb_mode_switch"  // 免打扰模式开关
    const val typeLargeTextModeSet = "large_text_mode_switch"   // 大字模式
    const val typeDarkThemeSet = "dark_theme_switch"            // 深色主题开关
    const val typeDiscoverService = "promotion_service"         // 发现服务功能
    const val typeRealTimeChartViewMode = "real_time_chart_view_mode"   // 实时图表查看模式


    /**
     * Null until init runs, so any event logged earlier is discarded without error; a later init
     * just replaces the handle.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The Context is passed straight to getInstance and is not stored here.
     */
    fun init(mContext: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)
    }

    fun logEvent(event: String) {
        // Sends the event with an empty Bundle, so it carries no parameters.
        firebaseAnalytics?.logEvent(event, Bundle())
    }

    /**
     * Each Pair becomes one Bundle entry keyed by its first value, and a repeated key keeps only
     * the last value put.
     */
    fun logEvent(event: String, vararg params: Pair<String, *>) {
        val bundle = Bundle()
        params.forEach {
            // Every value is stored as a String, never as a numeric or boolean type, so ("count",
            // 3) arrives as "3" and ("on", true) as "true"; a null value is stored as a null
            // String entry under its key.
            when (it.second) {
                null -> bundle.putString(it.first, null)
                is String -> bundle.putString(it.first, it.second as String)
                is Int -> bundle.putString(it.first, (it.second as Int).toString())
                is Long -> bundle.putString(it.first, (it.second as Long).toString())
                is Float -> bundle.putString(it.first, (it.second as Float).toString())
                is Double -> bundle.putString(it.first, (it.second as Double).toString())
                is Boolean -> bundle.putString(it.first, (it.second as Boolean).toString())
                else -> bundle.putString(it.first, it.second.toString())
            }
        }
        // Uses the same null-handle skip as the parameterless overload, so the Bundle is built
        // even when nothing is sent.
        firebaseAnalytics?.logEvent(event, bundle)
    }
}
