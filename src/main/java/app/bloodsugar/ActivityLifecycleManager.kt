/*
 * Records the most recently resumed Activity in a process-wide singleton, so code outside an
 * Activity can reach it. Of the lifecycle callbacks, only onActivityResumed changes state. Events
 * arrive only after this object is registered with the Application.
 */
package app.bloodsugar

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {

    /**
     * Only this class can set it. It is null until the first resume, and pausing or destroying an
     * Activity does not clear it.
     */
    var currentActivity: Activity? = null
        private set

    companion object {
        @Volatile
        private var instance: ActivityLifecycleManager? = null

        fun getInstance(): ActivityLifecycleManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: ActivityLifecycleManager().also { instance = it }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Activity 创建时的回调
    }

    override fun onActivityStarted(activity: Activity) {
        // Activity 启动时的回调
    }

    /**
     * Overwritten on every resume, so when several activities are involved, the one resumed last
     * is kept.
     */
    override fun onActivityResumed(activity: Activity) {
        // Activity 恢复时的回调
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Activity 暂停时的回调
    }

    override fun onActivityStopped(activity: Activity) {
        // Activity 停止时的回调
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Activity 保存实例状态时的回调
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Activity 销毁时的回调
    }
}
