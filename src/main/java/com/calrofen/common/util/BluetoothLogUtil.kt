package com.calrofen.common.util

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Bluetooth log: time-stamped lines appended to files/log/bluetooth_log.txt. logAllFileTemp
 * is a copy of the app log and this log together, taken when read, so it can be paged, shared and
 * uploaded while logging goes on.
 */
object BluetoothLogUtil {

    private const val TAG = "BluetoothLog"

    private fun logDir(): File? = CommonUtil.getApplication()?.let { File(it.filesDir, "log") }

    /** A fresh copy of the app log followed by the Bluetooth log (empty when nothing was logged yet). */
    val logAllFileTemp: File
        @Synchronized get() {
            val dir = logDir() ?: File(System.getProperty("java.io.tmpdir"), "log")
            dir.mkdirs()
            val temp = File(dir, "bluetooth_log_all.txt")
            temp.outputStream().use { out ->
                for (log in listOf(AppLogUtil.getLogFile(), File(dir, "bluetooth_log.txt"))) {
                    if (log != null && log.exists()) log.inputStream().use { it.copyTo(out) }
                }
            }
            return temp
        }

    /** Deletes the app log, the Bluetooth log and their copy. */
    @Synchronized
    fun deleteFile(context: Context) {
        val dir = File(context.filesDir, "log")
        AppLogUtil.getLogFile()?.delete()
        File(dir, "bluetooth_log.txt").delete()
        File(dir, "bluetooth_log_all.txt").delete()
    }

    @Synchronized
    fun printMessage(message: String) {
        Log.i(TAG, message)
        val dir = logDir() ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        FileUtils.writeTxtToFile("$time $message", dir.path + File.separator, "bluetooth_log.txt")
    }
}
