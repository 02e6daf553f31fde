/*
 * Moves data between files and Base64 text or a URL: decoded Base64 and downloaded bytes are
 * written into the app's external pictures directory, and a file can be read back into single-line
 * Base64. Each method returns early when CommonUtil.getApplication() is null and closes its
 * streams in finally through one of two quiet close helpers. Failures are only logged; callers
 * learn the outcome from the path given to onFinish or the null from fileToBase64.
 */
package com.calrofen.common.util

import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object FileBase64Util {

    private val TAG = "ReportMessage"

    interface WorkListening {
        fun onFinish(s: String)
    }

    /**
     * onFinish runs from finally, before fos is closed. It receives the path whether or not the
     * write succeeded; after a failure no file is left at it.
     */
    fun base64ToFile(base64Code: String?, myFileName: String?, listening: WorkListening) {
        Log.i(TAG, "开始转化")
        var myFilePath = ""
        var fos: FileOutputStream? = null
        if (CommonUtil.getApplication() == null) {
            // Without an application the path cannot be built, so the callback gets an empty
            // string.
            listening.onFinish("")
            return
        }
        try {
            myFilePath = CommonUtil.getApplication()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/"+myFileName

            val myFile = File(myFilePath)

            // Deleting and recreating means the file holds only the newly decoded bytes.
            if (myFile.exists()) {
                myFile.delete()
            }
            myFile.createNewFile()

            fos = FileOutputStream(myFile)
            // A malformed string makes Base64.decode throw, which the catch below handles.
            fos.write(Base64.decode(base64Code, Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(TAG, "转化失败${e.message}")
            // A failed decode leaves no file behind, so the caller finds none to share.
            File(myFilePath).delete()
        } finally {
            Log.i(TAG, "转化完毕")
            listening.onFinish(myFilePath)
            closeStream(fos)
        }
    }

    /**
     * 下载文件
     */
    fun downloadFile(myUrl: String?, myFileName: String?) {
        print("开始下载文件，地址：$myUrl")
        val time = System.currentTimeMillis()

        if (CommonUtil.getApplication() == null) return

        var output: FileOutputStream? = null
        var input: InputStream? = null
        // The request runs on the calling thread and may block up to 40 s to connect and 40 s per
        // read; on the main thread Android rejects network access with an exception, which the
        // catch only logs.
        try {
            val url = URL(myUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.doOutput = false
            urlConnection.doInput = true
            urlConnection.requestMethod = "GET"
            urlConnection.connectTimeout = 40000
            urlConnection.readTimeout = 40000
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream")
            urlConnection.setRequestProperty("Connection", "Keep-Alive")
            urlConnection.setRequestProperty("Charset", "UTF-8")
            // For an HTTP error status, reading the stream throws before any file is touched, so
            // an existing file survives a failed request.
            input = urlConnection.inputStream

            val myFilePath = CommonUtil.getApplication()?.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/"+myFileName
            var myFile = File(myFilePath)
            if (myFile.exists()) {
                myFile.delete()
            }
            myFile.createNewFile()
            output  = FileOutputStream(myFile)

            val buffer = ByteArray(1024)
            var len = input.read(buffer)
            // Copies in 1024-byte chunks until read returns -1; a failure mid-copy leaves the
            // partial file in place.
            while (len != -1) {
                output.write(buffer, 0, len)
                len = input.read(buffer)
            }
            // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
            val spendTime = (System.currentTimeMillis() - time) / 1000.0
            print("下载耗时：" + "${spendTime}s")
        } catch (e: Exception) {
            e.printStackTrace()
            print("下载异常: " + e.message)
        } finally {
            close(input)
            close(output)
        }
    }

    /**
     * 文件转base64
     *
     */
    fun fileToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) return null
        if (CommonUtil.getApplication() == null) return null
        var `in`: FileInputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            `in` = FileInputStream(path)
            data = ByteArray(`in`.available())
            `in`.read(data)
            // NO_WRAP keeps the output on a single line with no line breaks.
            result = Base64.encodeToString(data, Base64.NO_WRAP)
        } catch (io: Exception) {
            io.printStackTrace()
        } finally {
            closeStream(`in`)
        }
        // Null on an empty path, a missing application, or any read error.
        return result
    }

    /**
     * Swallows every exception silently, unlike closeStream, which catches only IOException and
     * prints it.
     */
    private fun close(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
        }
    }

    private fun closeStream(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Shadows Kotlin's print inside this object, so the calls above go to AppLogUtil.logMessage.
     */
    private fun print(info: String) {
        AppLogUtil.logMessage(info)
    }

}
