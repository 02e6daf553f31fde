package com.calrofen.common.util

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: every message goes to logcat, and printMessage / logMessage also append it,
 * with a time stamp, to the app's log file under files/log.
 */
object AppLogUtil {

    private const val TAG = "AppLog"

    fun getLogFile(): File? = CommonUtil.getApplication()?.let { File(File(it.filesDir, "log"), "app_log.txt") }

    fun printMessage(message: String, save: Boolean = true) {
        Log.i(TAG, message)
        if (save) writeToFile(message)
    }

    fun logMessage(message: String) {
        Log.i(TAG, message)
        writeToFile(message)
    }

    fun logMessageDebug(message: String) {
        Log.d(TAG, message)
    }

    @Synchronized
    private fun writeToFile(message: String) {
        val file = getLogFile() ?: return
        try {
            file.parentFile?.mkdirs()
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            file.appendText("$time $message\n")
        } catch (e: Exception) {
            Log.e(TAG, "log file write failed", e)
        }
    }
}
