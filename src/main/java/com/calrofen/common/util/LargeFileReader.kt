package com.calrofen.common.util

import android.os.Handler
import android.os.Looper
import java.io.BufferedReader
import java.io.File
import java.util.concurrent.Executors

/**
 * Reads a text file a page of lines at a time on a background thread, keeping the file open
 * between pages; results come back on the main thread.
 */
class LargeFileReader(private val file: File, private val pageSize: Int = 50) {

    interface OnReadListener {
        fun onReadLines(lines: List<String>)
        fun onReadComplete()
        fun onError(exception: Exception)
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var reader: BufferedReader? = null

    /** Delivers the next page, or onReadComplete once the end is reached. */
    fun readNextPage(listener: OnReadListener) {
        executor.execute {
            try {
                val input = reader ?: file.bufferedReader().also { reader = it }
                val lines = ArrayList<String>()
                while (lines.size < pageSize) {
                    lines.add(input.readLine() ?: break)
                }
                mainHandler.post {
                    if (lines.isNotEmpty()) listener.onReadLines(lines)
                    if (lines.size < pageSize) listener.onReadComplete()
                }
            } catch (e: Exception) {
                mainHandler.post { listener.onError(e) }
            }
        }
    }

    /** Closes the file; the reader can't be used afterwards. */
    fun release() {
        executor.execute {
            reader?.close()
            reader = null
        }
        executor.shutdown()
    }
}
