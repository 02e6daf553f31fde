package com.calrofen.retrofit

/**
 * 简化版Logcat日志工具类
 */
internal object LogUtil {
    // 常量配置
    private const val MAX_LOG_LENGTH = 3000
    /**
     * logI ignores its arguments, so nothing passed to it is output.
     */
    private const val TAG = "okhttpLog"

    /**
     * 日志输出（当前不输出任何内容）
     * @param tag 日志标签前缀
     * @param content 日志内容
     */
    fun logI(tag: String, content: String) {
    }
}
