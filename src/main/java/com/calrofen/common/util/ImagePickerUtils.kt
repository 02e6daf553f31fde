/*
 * Two result launchers are registered on the activity's registry when the object is built, and
 * camera and selectPhoto each ask PermissionManager first and launch one of them only on a grant.
 * A taken photo or a picked URI ends in deliver, which decodes the picture and shrinks it unless
 * hasQRCode is set. It then writes a new JPEG into cache/images and passes that path to the
 * callback, if one is set.
 */
package com.calrofen.common.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo with the camera or picks one from the gallery, after the permission it needs, and
 * hands back the path of a JPEG copy in the app's cache, scaled down for upload. A picture meant
 * for a QR code keeps its full size so that the code stays readable.
 */
class ImagePickerUtils(private val activity: ComponentActivity) {

    interface Callback {
        fun onSuccess(compressedImagePath: String)
    }

    private var callback: Callback? = null
    /**
     * Read when the result arrives, not when the pick starts, so the last value set before then is
     * the one that counts.
     */
    private var hasQRCode = false
    private var cameraFile: File? = null

    /**
     * The identity hash makes each key unique to its instance, so two pickers on one activity
     * don't receive each other's results; a cancelled shot (taken false) delivers nothing.
     */
    private val takePicture = activity.activityResultRegistry.register(
        "imagePicker.camera.${System.identityHashCode(this)}", ActivityResultContracts.TakePicture()
    ) { taken -> if (taken) cameraFile?.let { deliver(Uri.fromFile(it)) } }

    private val pickImage = activity.activityResultRegistry.register(
        "imagePicker.gallery.${System.identityHashCode(this)}", ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { deliver(it) } }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setHasQRCode(hasQRCode: Boolean) {
        this.hasQRCode = hasQRCode
    }

    fun camera(activity: Activity) {
        PermissionManager.requestCameraPhonePermission(activity, object : PermissionManager.OnRequestPermissionCallback {
            override fun onGranted(grant: Boolean) {
                if (!grant) return
                val file = File(imageDir(), "camera_${System.currentTimeMillis()}.jpg")
                // Kept here because TakePicture only reports a Boolean, so the result handler
                // needs this to find the file the camera wrote.
                cameraFile = file
                takePicture.launch(FileProvider.getUriForFile(activity, "${activity.packageName}.sharePhotoProvider", file))
            }
        })
    }

    fun selectPhoto() {
        PermissionManager.requestPhotoPermission(activity, object : PermissionManager.OnRequestPermissionCallback {
            override fun onGranted(grant: Boolean) {
                if (grant) pickImage.launch("image/*")
            }
        })
    }

    private fun imageDir() = File(activity.cacheDir, "images").apply { mkdirs() }

    private fun deliver(uri: Uri) {
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        // A 4000×3000 photo gives 1280/4000 = 0.32 and becomes 1280×960, while an 800×600 one
        // gives 1.6, is capped at 1 and keeps its size.
        val scale = if (hasQRCode) 1f else minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true) else bitmap
        val out = File(imageDir(), "picked_${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { scaled.compress(Bitmap.CompressFormat.JPEG, if (hasQRCode) 100 else QUALITY, it) }
        callback?.onSuccess(out.absolutePath)
    }

    private companion object {
        const val MAX_SIDE = 1280
        const val QUALITY = 80
    }
}
