package com.calrofen.common.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares a local file with other apps through the app's ShareProvider.
 */
object ShareFileUtils {

    fun getAuthority(context: Context) = "${context.packageName}.shareProvider"

    fun shareFile(context: Context?, filePath: String) {
        context ?: return
        val file = File(filePath)
        if (!file.exists()) return
        val uri = FileProvider.getUriForFile(context, getAuthority(context), file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(context.contentResolver.getType(uri) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
        // chooser.
        context.startActivity(Intent.createChooser(intent, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
