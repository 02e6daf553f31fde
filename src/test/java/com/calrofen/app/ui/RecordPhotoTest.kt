/*
 * Drives two photo paths under Robolectric against a StandInServer started for each test: a camera
 * capture from the add-food photo grid, and the full-size photo viewer. signIn points
 * ApiHosts.server at the server and caches a user registered on it before any screen is built.
 * tearDown clears that user and stops the server, so neither reaches the next test. The camera
 * test plays the camera app's part itself: it writes a JPEG into the content URI the screen handed
 * out, returns RESULT_OK, and expects the grid to end up holding an uploaded file URL.
 */
package com.calrofen.app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PhotoAddAdapter
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.app.ui.activity.AddFoodActivity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.activity.SeePhotoActivity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.forgetShareRoots
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.testing.settle
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.io.File

/** A record's photo taken with the camera through the app's FileProvider, and a photo seen full size. */
@RunWith(RobolectricTestRunner::class)
class RecordPhotoTest {

    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        // Set before any activity is built, so every request the screens make goes to this test's
        // server.
        ApiHosts.server = server.baseUrl().toHttpUrl()
        // The !! fails setup at once if registration on the server returns null.
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "cam@example.org")!!)
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    @Test
    fun cameraPhotoIsWrittenThroughTheFileProviderThenUploaded() {
        forgetShareRoots()
        // With CAMERA already granted, the camera option is expected to start the capture at once,
        // with no permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(AddFoodActivity::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rvPhoto)
        // The grid has no child views until it is measured and laid out, and getChildAt(0) below
        // needs the first cell.
        grid.measure(0, 0); grid.layout(0, 0, 900, 300)
        grid.getChildAt(0).findViewById<View>(R.id.imgPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvCamera).performClick()
        val capture = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The authority packageName + ".sharePhotoProvider" shows the URI comes from the app's
        // FileProvider rather than a plain file path.
        assertEquals("${app.packageName}.sharePhotoProvider", output.authority)
        // The camera app writes its picture to the content URI it was given.
        app.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // An empty result Intent matches a camera app that was given EXTRA_OUTPUT, so the screen
        // has to read the picture from the URI it issued.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, Intent())
        // Polls until the adapter holds more than one item, because the upload is not finished
        // when receiveResult returns.
        settle(50) { grid.adapter!!.itemCount > 1 }
        assertTrue((grid.adapter as PhotoAddAdapter).getItemData(0).startsWith(server.baseUrl() + "files/"))
    }

    @Test
    fun seePhotoShowsTheUploadedPhotoAndATapCloses() {
        val photo = File(app.cacheDir, "plate.png")
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The upload runs through runOffMain, and the URL it returns is what the viewer gets as
        // its "url" extra.
        val url = runOffMain { AppCommonUtil.uploadFile(photo) }
        val see = Robolectric.buildActivity(SeePhotoActivity::class.java, Intent().putExtra("url", url)).setup().get()
        val image = see.findViewById<ImageView>(com.calrofen.common.R.id.imgIcon)
        settle(50) { image.drawable != null }
        // The whole wide photo is shown, not cropped to the tall screen.
        assertTrue(image.drawable.intrinsicWidth > image.drawable.intrinsicHeight)
        // Tapping the lineLayout view is expected to finish the viewer.
        see.findViewById<View>(com.calrofen.common.R.id.lineLayout).performClick()
        assertTrue(see.isFinishing)
    }
}
