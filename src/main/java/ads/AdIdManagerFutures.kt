/*
 * Wraps the suspending AdIdManager.getAdId call in a Guava ListenableFuture, so callers without
 * coroutines can fetch the advertising ID. create gets the platform manager from a Context and
 * returns null when it is unavailable. Otherwise it returns the private implementation, whose
 * getAdIdAsync runs the lookup on a coroutine and turns the Deferred result into a future. Callers
 * must hold the ad ID permission, and the future completes with the AdId or with the exception the
 * lookup throws.
 */
package ads

import android.content.Context

import androidx.annotation.DoNotInline
import androidx.annotation.RequiresPermission
import androidx.privacysandbox.ads.adservices.adid.AdId
import androidx.privacysandbox.ads.adservices.adid.AdIdManager
import kotlinx.coroutines.guava.asListenableFuture

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * 获取广告ID的接口类
 */
abstract class AdIdManagerFutures {
    /**
     * 获取广告ID的异步方法
     */
    @RequiresPermission(value = "android.permission.ACCESS_ADSERVICES_AD_ID")
    abstract fun getAdIdAsync(): ListenableFuture<AdId>

    /**
     * 使用广告ID管理器的实现
     */
    private class Api33Ext4JavaImpl(private val mAdIdManager: AdIdManager) : AdIdManagerFutures() {
        @DoNotInline
        @RequiresPermission(value = "android.permission.ACCESS_ADSERVICES_AD_ID")
        override fun getAdIdAsync(): ListenableFuture<AdId> {
            // Each call builds a new scope on Dispatchers.Default, so the lookup runs off the
            // caller's thread.
            val coroutineScope = CoroutineScope(Dispatchers.Default)
            // asListenableFuture links the two, so cancelling the future cancels the coroutine.
            return coroutineScope.async { mAdIdManager.getAdId() }.asListenableFuture()
        }
    }

    /**
     * 伴生对象，提供创建实例的方法
     */
    companion object {
        /**
         * 创建AdIdManagerFutures实例，广告ID管理器不可用时返回null
         */
        @JvmStatic
        fun create(context: Context): AdIdManagerFutures? {
            // The elvis makes create return null instead of a wrapper when obtain yields no
            // manager.
            val adIdManager = AdIdManager.obtain(context) ?: return null

            return Api33Ext4JavaImpl(adIdManager)
        }
    }
}
