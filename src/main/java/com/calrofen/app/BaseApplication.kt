package com.calrofen.app

import android.app.Activity
import android.app.Application
import app.blebind.BleSdkHost
import app.bloodsugar.ActivityLifecycleManager
import androidx.work.Configuration
import com.alibaba.android.arouter.launcher.ARouter
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager

/**
 * The application: does the start-up that every screen relies on, and keeps the activities of the
 * sign-up, login and bind flows so that each flow can be closed as a whole.
 */
class BaseApplication : Application(), Configuration.Provider {

    companion object {
        @JvmStatic
        lateinit var instance: BaseApplication
            private set
    }

    private var initialized = false
    private val activities = mutableListOf<Activity>()
    private val loginActivities = mutableListOf<Activity>()
    private val bindActivities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        init()
    }

    /** Start-up; runs once, whichever screen comes first. */
    fun init() {
        if (initialized) return
        initialized = true
        CommonUtil.setApplication(this)
        CommonCacheManager.initSDK(this)
        CommonAnalytics.init(this)
        CommonUtil.changeAppNightMode(CommonCacheManager.getAppNightModeType())
        RetrofitManager.setOnNotifyFail { _, message -> ToastUtil.showToast(message) }
        RetrofitManager.setOnPrintRequestFail { AppLogUtil.printMessage(it) }
        // An expired token logs the user out the way a deleted account does (HomeActivity).
        RetrofitManager.setOnTokenExpired { CommonUtil.sendBroadcast(CommonConstant.actiton.deleteAccount) }
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance())
        BleSdkHost.getInstance().init(this)
        initRouter()
    }

    /**
     * ARouter finds its route table by scanning dex files, which a build without the Gradle plugin
     * doesn't register; its own cache of the table's class names is filled first instead.
     */
    private fun initRouter() {
        val info = packageManager.getPackageInfo(packageName, 0)
        val routes = listOf("Root\$\$app", "Providers\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
            .map { "com.alibaba.android.arouter.routes.ARouter\$\$" + it }
            .filter { runCatching { Class.forName(it) }.isSuccess } // the app's: with its @Route screens
            .toSet()
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routes)
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", info.versionCode)
            .commit()
        ARouter.init(this)
    }

    /**
     * WorkManager starts on first use with this configuration (no library manifest brings in its
     * initializer); the process name is given, as it is the app's only process.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    /** Sign-up and guide screens, closed together by finishActivities. */
    fun addActivity(activity: Activity) {
        activities += activity
    }

    fun finishActivities() = finish(activities)

    /** A registration finished: the sign-up screens close. */
    fun onLoginSuccess() = finishActivities()

    fun addLoginActivity(activity: Activity) {
        loginActivities += activity
    }

    fun finishLoginActivity() { finish(loginActivities); finishActivities() }

    /** Screens of the sensor bind flow. */
    fun registerActivity(activity: Activity) {
        bindActivities += activity
    }

    fun finishBindActivities() { finish(bindActivities); finishActivities() }

    /** Forgets the bind flow's screens without closing them. */
    fun clearState() = bindActivities.clear()

    private fun finish(list: MutableList<Activity>) {
        list.filter { !it.isFinishing }.forEach { it.finish() }
        list.clear()
    }
}
