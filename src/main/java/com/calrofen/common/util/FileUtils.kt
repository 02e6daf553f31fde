/*
 * Creates directories and files, appends text lines, reads text files, copies and saves byte
 * streams, and measures or formats file sizes. writeTxtToFile calls makeFilePath, which calls
 * makeRootDirectory, so a folder and an empty file exist before the append. Paths are joined by
 * plain string concatenation, so filePath must end with a separator for fileName to land inside
 * it. Most failures are caught and logged, and the method returns null, an empty string or -1
 * instead of throwing. copyFileUsingJavaIO has no catch, and saveFileToStorage only catches errors
 * raised while writing.
 */
package com.calrofen.common.util

import android.os.Environment
import android.util.Log
import com.calrofen.common.Listener.OnUploadFileListener
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import kotlin.math.log10
import kotlin.math.pow

/**
 * Holds no fields; every method works only from its arguments, the file system and the application
 * object.
 */
object FileUtils {



    /**
     * 检查路径下的文件是否存在。若不存在则进行创建
     */
    fun makeFilePath(filePath: String, fileName: String): File? {
        var file: File? = null
        // makeRootDirectory creates only the last path level, so with a missing parent
        // createNewFile below throws, and the exception is caught here.
        makeRootDirectory(filePath)
        try {
            file = File(filePath + fileName)
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The File is returned even when creating it failed; it is null only if constructing it
        // threw.
        return file
    }

    /**
     * 创建一个根目录
     *
     * @param filePath
     */
    fun makeRootDirectory(filePath: String?) {
        var file: File? = null
        try {
            file = File(filePath)
            if (!file.exists()) {
                // mkdir builds just the final directory, and its false result is ignored.
                file.mkdir()
            }
        } catch (e: Exception) {
            Log.i("error:", e.toString() + "")
        }

    }

    /**
     * 保存string到手机指定路径下
     *
     * @param strcontent
     * @param filePath
     * @param fileName
     */
    fun writeTxtToFile(strcontent: String, filePath: String, fileName: String) {
        //先生成文件夹，再生成文件
        makeFilePath(filePath, fileName)
        // Example: "/logs/" + "a.txt" gives "/logs/a.txt"; without the trailing slash the name is
        // glued to the folder name.
        val strFilePath = filePath + fileName
        // 每次写入时，都换行写
        val strContent = strcontent + "\r\n"
        try {
            val file = File(strFilePath)
            // This second check uses mkdirs, which builds every missing parent the single-level
            // mkdir in makeFilePath could not.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            // Mode "rwd" writes each content update synchronously to storage, and seeking to the
            // current length turns the write into an append.
            RandomAccessFile(file, "rwd").use { raf ->
                raf.seek(file.length())
                raf.write(strContent.toByteArray())
            }
        } catch (e: Exception) {
            Log.e("TestFile", "Error on write File:" + e)
        }

    }

    /**
     * 将字节数格式化为文件大小
     * @param size 字节数
     * * @return String  文件大小
     */
    fun formatFileSize(size: Long): String {
        // Zero and negative sizes return early because log10 of 0 is negative infinity.
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Example: 1536 gives log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so 1536/1024 prints
        // "1.50 KB"; 1023 stays at group 0, "1023.00 B". The format uses the default locale, so
        // the decimal mark may be a comma.
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return String.format("%.2f %s", size.toDouble() / 1024.0.pow(digitGroups), units[digitGroups])
    }


    /**
     * 获取指定文件内容
     * * @return String  文件内容
     */
    fun getFileContent(file: File): String {
        var content = ""
        if (!file.isDirectory) {     //检查此路径名的文件是否是一个目录(文件夹)
            val name = file.name
            // Any name ending in "txt" is read, with or without a dot; other files and directories
            // return an empty string.
            if (name.endsWith("txt")) {  // 拿到文件内容
                try {
                    val instream = FileInputStream(file)
                    try {
                        val inputreader = InputStreamReader(instream, "UTF-8")
                        val buffreader = BufferedReader(inputreader)
                        var line: String? = ""
                        // Every line gets "\n" appended, so "\r\n" endings come back as "\n" and
                        // the result always ends with a newline.
                        while (buffreader.readLine().also { line = it } != null) {
                            content += line + "\n"
                        }
                    } finally {
                        // Closing the underlying FileInputStream releases the file even though the
                        // reader wrappers are never closed.
                        instream.close()//关闭输入流
                    }
                } catch (e: FileNotFoundException) {
                    Log.d("TestFile", "The File doesn't not exist.")
                } catch (e: IOException) {
                    Log.d("TestFile", e.message!!)
                }

            }
        }
        return content
    }


    /**
     * With rewrite true the destination is truncated first; with the default false the source
     * bytes are appended after its existing content.
     */
    fun copyFileUsingJavaIO(sourcePath: String, destPath: String, rewrite: Boolean = false) {
        val source = File(sourcePath)
        val destination = File(destPath)
        // A missing source is created empty, so the copy then writes no bytes.
        if (!source.exists()) {
            source.parentFile.mkdirs()
            source.createNewFile()
        }
        if (!destination.exists()) {
            destination.parentFile.mkdirs()
            destination.createNewFile()
        }

        //小文件拷贝
        FileInputStream(source).use { inputStream ->

            (if (rewrite) FileOutputStream(destination) else FileOutputStream(
                destination,
                true
            )).use { outputStream ->
                val buffer = ByteArray(1024)
                var bytesRead: Int

                // Only bytesRead bytes are written, so a final partial chunk does not carry stale
                // bytes from the previous read.
                while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }


    }

    /**
     * 使用 FileChannel 大文件读取文件大小
     */
    fun getFileSizeByChannel(filePath: String): Long {
        val file = File(filePath)
        if (file.exists() && file.isFile) {
            try {
                // Returning from inside use still closes the channel before the size reaches the
                // caller.
                FileChannel.open(file.toPath(), StandardOpenOption.READ).use { channel ->
                    return channel.size()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // -1 covers a missing path, a directory, or a channel that failed to open.
        return -1
    }

    /**
     * 使用 File.length() 小文件读取文件大小
     */
    fun getFileSizeByLength(filePath: String): Long {
        val file = File(filePath)
        // Same -1 convention as getFileSizeByChannel, but without opening the file.
        return if (file.exists() && file.isFile) {
            file.length()
        } else -1
    }

    /**
     * 文件保存到 Android/data/<包名>/files/Pictures 文件夹
     * @param inputStream 文件对应的stream
     * @param fileName  生成保存到目标文件名
     * @param listener 保存结果回调
     */
    @Throws(IOException::class)
    fun saveFileToStorage(inputStream: InputStream, fileName: String, listener: OnUploadFileListener?) {
        // When no application is available, nothing is written and the listener is never called.
        CommonUtil.getApplication()?.let {
            //创建目标文件
            val logAppendPath = File(it.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
            // Deleting and recreating means the saved file always holds only this stream's bytes.
            if (logAppendPath.exists()) {
                logAppendPath.delete()
            }
            // This call is outside the try, so its IOException reaches the caller and the listener
            // is not notified.
            logAppendPath.createNewFile()
            try {
                FileOutputStream(logAppendPath).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
                listener?.onSuccess(logAppendPath.path)
            } catch (e: IOException) {
                e.printStackTrace()
                listener?.onFailed()
            } finally {
                // The caller's stream is closed on success and on failure, so it cannot be reused
                // afterwards.
                inputStream.close()
            }

        }


    }

}
