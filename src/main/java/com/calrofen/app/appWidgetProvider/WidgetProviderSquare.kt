/*
 * Builds a compact square widget that shows only the latest cached blood sugar reading, its trend
 * arrow and a state colour, with no network request and no chart. The update broadcast goes to
 * super.onReceive, and then onUpdate is called again for every placed ID; each call runs
 * updateWidget. updateWidget lives in the companion object, so callers can use
 * WidgetProviderSquare.updateWidget without a provider instance. It reads all its data from
 * CommonCacheManager, picks one of three layouts, fills it and pushes it to the AppWidgetManager.
 */
package com.calrofen.app.appWidgetProvider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import app.bloodsugar.BloodSugarRepository

import com.calrofen.app.R
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.LanguageUtil

class WidgetProviderSquare : AppWidgetProvider() {

    override fun onDisabled(context: Context) = super.onDisabled(context)

    override fun onEnabled(context: Context) = super.onEnabled(context)

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each ID is built on its own from the same cached values; an empty array does nothing.
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // AppWidgetProvider's onReceive already sends an update broadcast that carries IDs to
        // onUpdate, so each widget is built twice per broadcast from the same cache.
        super.onReceive(context, intent)
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, WidgetProviderSquare::class.java)
            // IDs come from the manager, not from the intent, so every placed square widget is
            // refreshed.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            if (appWidgetIds.isNotEmpty()) {
                onUpdate(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    /**
     * Holds updateWidget so it needs no provider instance and keeps no state between calls.
     */
    companion object {

        /**
         * 根据最新血糖数据重新构建方形小组件的所有视图属性
         * <p>
         * 根据血糖状态（正常/偏低/偏高）和设备绑定状态动态切换布局与颜色。
         *
         * @param mContext        上下文
         * @param appWidgetManager 小组件管理器
         * @param appWidgetId    目标小组件 ID
         */
        fun updateWidget(
            mContext: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // Both the reading and the device come from the cache; nothing is fetched here.
            val bloodSugarNew = CommonCacheManager.getBloodSugarNew()
            val deviceId = CommonCacheManager.getDeviceInfo().id
            val appLanguage = CommonCacheManager.getAppLanguage(mContext)
            // isRtl holds a View layout-direction constant, not a Boolean. Only the language code
            // "ar" gives RTL.
            val isRtl = if (appLanguage == "ar") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            val localeContext = LanguageUtil.updateBaseContextLocale(mContext, appLanguage)

            // === 根据血糖数据和设备绑定状态选择 Widget 布局 ===
            val isDataValid = bloodSugarNew.bloodSugar > 0 && deviceId > 0 && bloodSugarNew.type == 2
            // Examples: bloodSugar 5.6, deviceId 3 and type 2 give the square layout. deviceId 0
            // gives the unconnect layout. deviceId 3 with bloodSugar 0 gives the null layout.
            val layoutId = when {
                isDataValid -> R.layout.widget_layout_square
                deviceId == 0 -> R.layout.widget_layout_square_unconnect
                else -> R.layout.widget_layout_square_null
            }

            val views = RemoteViews(mContext.packageName, layoutId)
            // setInt calls setLayoutDirection by method name, so each of the three layouts needs a
            // view with id widget_container.
            views.setInt(R.id.widget_container, "setLayoutDirection", isRtl)

            // 血糖有效时更新文字和颜色
            if (isDataValid) {
                views.setTextViewText(R.id.tvTime, bloodSugarNew.getTimeCreateStrHM())
                views.setTextViewText(R.id.tvBloodSugar, bloodSugarNew.getBloodSugarString(localeContext))
                views.setTextViewText(R.id.tvArrow, BloodSugarRepository.instance.getTrendArrow(bloodSugarNew.trend))

                // The checks are independent, and a later true one overwrites text and colours.
                // Unlike the line chart widget, the state background goes on the whole container.
                if (bloodSugarNew.isVerifyTargetLow) {
                    views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_low))
                    views.setInt(R.id.widget_container, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_low_solid_16)
                    views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_white)
                    views.setTextColor(R.id.tvTime, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvState, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvBloodSugar, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvArrow, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                }

                if (bloodSugarNew.isVerifyTargetNormal) {
                    views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_normal))
                    views.setInt(R.id.widget_container, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_normal_solid_16)
                    views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_green)
                    views.setTextColor(R.id.tvTime, mContext.getColor(com.calrofen.common.R.color.tv_black))
                    views.setTextColor(R.id.tvState, mContext.getColor(com.calrofen.common.R.color.tv_black))
                    views.setTextColor(R.id.tvBloodSugar, mContext.getColor(com.calrofen.common.R.color.tv_homeColor_white))
                    views.setTextColor(R.id.tvArrow, mContext.getColor(com.calrofen.common.R.color.tv_black))
                }

                if (bloodSugarNew.isVerifyTargetHigh) {
                    views.setTextViewText(R.id.tvState, localeContext.getString(com.calrofen.common.R.string.blood_sugar_states_high))
                    views.setInt(R.id.widget_container, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_high_solid_16)
                    views.setImageViewResource(R.id.iconLogo, R.mipmap.icon_widget_app_logo_white)
                    views.setTextColor(R.id.tvTime, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvState, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvBloodSugar, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                    views.setTextColor(R.id.tvArrow, mContext.getColor(com.calrofen.common.R.color.tv_white_always))
                }
            } else {
                // 血糖无效时，更新空数据/未绑定提示信息和背景
                if (deviceId > 0) {
                    // This branch is reached with a positive deviceId but no valid reading, for
                    // example bloodSugar 0 or a type other than 2.
                    views.setTextViewText(R.id.tvHintMessage, localeContext.getString(com.calrofen.common.R.string.common_data_null))
                    views.setInt(R.id.widget_container, "setBackgroundResource", com.calrofen.common.R.drawable.bg_widget_normal_solid_16)
                } else {
                    views.setTextViewText(R.id.tvHintMessage, localeContext.getString(com.calrofen.common.R.string.common_device_null))
                    views.setTextViewText(R.id.tvBindDevice, localeContext.getString(com.calrofen.common.R.string.common_wear_device))
                    // RTL picks the _left image and LTR picks the _right one.
                    val unconnectBg = if (isRtl != View.LAYOUT_DIRECTION_LTR) {
                        R.mipmap.icon_widget_unconnect_square_left
                    } else {
                        R.mipmap.icon_widget_unconnect_square_right
                    }
                    views.setInt(R.id.widget_container, "setBackgroundResource", unconnectBg)
                }
            }

            // 点击 Widget 打开 App 首页
            val launchIntent = mContext.packageManager.getLaunchIntentForPackage(mContext.packageName)
            // Request code appWidgetId + 1 keeps a separate PendingIntent for each widget.
            val pendingIntent =
                PendingIntent.getActivity(mContext, appWidgetId + 1, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

            // These RemoteViews replace the whole widget view, so any value not set above falls
            // back to the chosen layout's defaults.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
}
