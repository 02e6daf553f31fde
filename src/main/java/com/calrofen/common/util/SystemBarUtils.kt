/*
 * Reports status bar and navigation bar heights and visibility for a context, view or activity.
 * The public height getters branch on SDK level. On Android 11+ they read the platform dimension
 * resource and drop to the legacy path only when that resource id is not found. The legacy path
 * reads the same resource, gated for the navigation bar by a presence check, and when the value
 * ends up 0 for an Activity it measures the window or display instead. The inset-based helpers
 * read live window insets, so they depend on the view being attached.
 */
package com.calrofen.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

import androidx.annotation.RequiresApi

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat


object SystemBarUtils {

    /**
     * The result stays 0 when the resource id is missing, the presence check says no bar, or the
     * lookup throws. In that case an Activity falls back to comparing display sizes, so a false
     * presence answer does not by itself make an Activity return 0.
     */
    @SuppressLint("DiscouragedApi")
    private fun getNavigationBarHeightLegacy(context: Context): Int {
        var result = 0
        try {
            val resources = context.resources
            val resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0 && hasNavigationBarLegacy(context)) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (result <= 0 && context is Activity) {
            result = calculateNavigationBarHeight(context)
        }
        return result
    }

    /**
     * On Android 11+ presence comes from the current window's navigation-bar insets. Below that it
     * comes from the platform config_showNavigationBar flag, and a bar is assumed present when
     * that flag cannot be found.
     */
    private fun hasNavigationBarLegacy(context: Context): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            hasNavigationBarAndroid11Plus(context)
        } else {
            val resources = context.resources
            val resourceId =
                resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (resourceId > 0) {
                resources.getBoolean(resourceId)
            } else {
                true
            }
        }
    }

    /**
     * Unlike the legacy path, the resource size is returned without checking whether a navigation
     * bar is shown, so a device with gesture navigation still gets the dimension value.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("DiscouragedApi")
    private fun getNavigationBarHeightAndroid11Plus(context: Context): Int {
        val resources = context.resources
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return getNavigationBarHeightLegacy(context)
    }

    /**
     * Only the bottom inset is tested, so a navigation bar laid out on the left or right side of
     * the window makes this return false.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun hasNavigationBarAndroid11Plus(context: Context): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics: WindowMetrics? =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    windowManager.currentWindowMetrics
                } else {
                    windowManager.defaultDisplay.getRealMetrics(DisplayMetrics())
                    null
                }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && metrics != null) {
                val insets = metrics.windowInsets
                val navBarInsets =
                    insets.getInsets(WindowInsets.Type.navigationBars())
                return navBarInsets.bottom > 0
            } else {

                val resources = context.resources
                val resourceId =
                    resources.getIdentifier("config_showNavigationBar", "bool", "android")
                return if (resourceId > 0) {
                    resources.getBoolean(resourceId)
                } else {
                    false
                }
            }
        }
        return false
    }

    /**
     * Same resource-first order as the navigation bar getter. The legacy fallback runs only when
     * the status_bar_height id is not found.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getStatusBarHeightAndroid11Plus(context: Context): Int {
        val resources = context.resources
        val resourceId =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return getStatusBarHeightLegacy(context)
    }

    /**
     * A missing resource, a zero value or a thrown exception all lead to the visible display frame
     * of the Activity's decor view. For a non-Activity context the Rect stays empty, so the result
     * is 0.
     */
    @SuppressLint("DiscouragedApi")
    private fun getStatusBarHeightLegacy(context: Context): Int {
        var statusBarHeight: Int
        try {
            val resources = context.resources
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight =
                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        } catch (e: Exception) {
            e.printStackTrace()
            statusBarHeight = 0
        }

        if (statusBarHeight <= 0) {
            val rect = Rect()
            (context as? Activity)?.window?.decorView?.getWindowVisibleDisplayFrame(rect)
            statusBarHeight = rect.top
        }
        return statusBarHeight
    }

    /**
     * The full display size from getRealMetrics is compared with the usable size from getMetrics,
     * and the difference is taken as the bar size. For example, a real height of 2400 against 2270
     * gives 130. When the heights match, as with a side bar in landscape, the width difference is
     * used instead, for example 1080 - 954 = 126.
     */
    @Suppress("DEPRECATION")
    private fun calculateNavigationBarHeight(activity: Activity): Int {
        // Accessing the decor view makes sure it is installed before measuring
        val decorView = activity.window.decorView
        val realMetrics = DisplayMetrics()
        val realSize = DisplayMetrics()
        val display = activity.windowManager.defaultDisplay
        display.getRealMetrics(realMetrics)
        display.getMetrics(realSize)

        val heightDiff = realMetrics.heightPixels - realSize.heightPixels
        val widthDiff = realMetrics.widthPixels - realSize.widthPixels
        return if (heightDiff > 0) heightDiff else widthDiff
    }

    /**
     * Single entry point that chooses the Android 11+ or legacy lookup by the running SDK level.
     */
    fun getNavigationBarHeight(context: Context): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getNavigationBarHeightAndroid11Plus(context)
        } else {
            getNavigationBarHeightLegacy(context)
        }
    }

    /**
     * Same SDK split as the navigation bar getter, applied to the status bar height.
     */
    fun getStatusBarHeight(context: Context): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            getStatusBarHeightAndroid11Plus(context)
        } else {
            getStatusBarHeightLegacy(context)
        }
    }

    /**
     * Reads the status bar and navigation bar heights from the window insets of [view].
     *
     * Below Android 11 the heights are read from the compat root insets, and the
     * returned values are 0 when those are not available.
     *
     * @param view root view.
     * @return statusBarHeight,navBarHeight
     */
    fun getSystemBarsHeightWithInsets(view: View): Pair<Int, Int> {
        // Both values stay 0 when the root insets are null, which happens before the view is
        // attached.
        var statusBarHeight = 0
        var navBarHeight = 0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val rootWindowInsets = view.rootWindowInsets
            if (rootWindowInsets != null) {
                val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(rootWindowInsets)
                // The status bar height is the top inset of the statusBars type, and the
                // navigation bar height is the bottom inset of navigationBars, so a side
                // navigation bar gives 0.
                statusBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top
                navBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            }
        } else {
            // The compat root insets are null until the view is attached, and both heights then stay 0.
            val windowInsetsCompat = ViewCompat.getRootWindowInsets(view)
            if (windowInsetsCompat != null) {
                statusBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top      //状态栏高度
                navBarHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom  //导航栏高度
            }
        }
        return Pair(statusBarHeight, navBarHeight)
    }

    // 检查导航栏是否可见
    fun isNavigationBarVisible(activity: Activity): Boolean {
        // When the decor view's root insets are available, any bottom navigation inset means the
        // bar is visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val rootWindowInsets = activity.window.decorView.rootWindowInsets
            if (rootWindowInsets != null) {
                val insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars())
                return insets.bottom > 0
            }
        }
        // Android 11 以下版本或无法获取 insets 时，使用系统 UI 标志来检测
        val decorView = activity.window.decorView
        // Reached below Android 11, or when the insets are null. The bar counts as visible unless
        // the deprecated SYSTEM_UI_FLAG_HIDE_NAVIGATION bit is set.
        val uiOptions = decorView.systemUiVisibility
        return uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
    }

    // 检查状态栏是否可见
    fun isStatusBarVisible(activity: Activity): Boolean {
        val window = activity.window
        // Only the window's FLAG_FULLSCREEN attribute is checked. The status bar counts as visible
        // whenever that bit is clear.
        val windowFlags = window.attributes.flags
        return windowFlags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0
    }

}
