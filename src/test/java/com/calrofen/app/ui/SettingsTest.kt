/*
 * Exercises the settings, profile and system-check screens under Robolectric against a
 * StandInServer, with a user registered and cached in signIn. Each change is checked on screen
 * through the OptionNameValueArrowView rows, and on the server through saved(), which fetches the
 * user again instead of reading the cache. Pickers are answered with pickWheels, and results from
 * started screens are handed back by hand with receiveResult. settle lets pending work finish
 * before each check. tearDown puts back every process-wide setting the tests touch: cached user,
 * language, default locale, font size, night mode and blood-sugar unit.
 */
package com.calrofen.app.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CheckSystemAdapter
import com.calrofen.app.R
import com.calrofen.app.ui.activity.CheckSystemPermissionActivity
import com.calrofen.app.ui.activity.ResetPasswordActivity
import com.calrofen.app.ui.activity.SettingActivity
import com.calrofen.app.ui.activity.UserInfoActivity
import com.calrofen.common.dialog.PermissionDialog
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.activity.ChangeFontModeActivity
import com.calrofen.common.ui.activity.InputSingleMessageActivity
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.params
import com.calrofen.testing.forgetShareRoots
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.pickWheels
import com.calrofen.testing.settle
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File
import java.util.Locale

/** Settings, profile and the system check against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var server: StandInServer
    private lateinit var user: UserEntity
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        // Kept so tests can change fields on it and cache it again.
        user = registerOnStandIn(server, "dee@example.org")!!
        CommonCacheManager.setUserInfo(user)
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        // These settings outlive any one activity, so each is reset here to the value the tests
        // start from, such as an empty language and Locale.US.
        CommonCacheManager.setAppLanguage("")
        Locale.setDefault(Locale.US)
        CommonCacheManager.setAppFontSizeLarge(false)
        CommonCacheManager.setAppNightModeType(0)
        CommonUtil.changeAppNightMode(0)
        CommonUtil.setBloodSugarUnitNormal(false)
        server.stop()
    }

    /**
     * Builds and sets up the activity, then settles, so its first loads are done before the test
     * reads any row.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

    private fun row(screen: Activity, id: Int) = screen.findViewById<OptionNameValueArrowView>(id)

    /**
     * Reads the profile back from the server off the main thread, and the !! makes a null reply
     * fail the test.
     */
    private fun saved() = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.getUserInfo(params()) } }!!

    @Test
    fun unitIsSavedOnTheServer() {
        val screen = start(SettingActivity::class.java)
        assertEquals("mmol/L", row(screen, R.id.lineUnit).getValue())
        row(screen, R.id.lineUnit).performClick()
        // Wheel row 1 switches the unit: the server must then hold bs_unit "1", and the row must
        // read mg/dL.
        pickWheels(1)
        settle()
        assertEquals("1", saved().bs_unit)
        assertEquals("mg/dL", row(screen, R.id.lineUnit).getValue())
    }

    @Test
    fun eachPickedLanguageShowsTheScreensInItAndSendsItsCode() {
        // Picker index, the "Text size" row and screen title in that language, the code sent to the server.
        val languages = listOf(Triple(1, "字号", "1"), Triple(2, "文字大小", "2"), Triple(3, "حجم النص", "4"), Triple(0, "Text size", "3"))
        // The controller is kept so recreate() can rebuild the same screen after each pick, and
        // the texts are checked on that rebuilt screen.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().also { settle() }
        for ((index, textSize, code) in languages) {
            row(settings.get(), R.id.lineLanguage).performClick()
            pickWheels(index)
            settle()
            val screen = settings.recreate().get().also { settle() }
            val names = screen.resources.getStringArray(com.calrofen.common.R.array.dataLanguageName)
            // The row must show the picked language's name, taken from the recreated screen's own
            // resources.
            assertEquals(names[index], row(screen, R.id.lineLanguage).getValue())
            assertEquals(textSize, row(screen, R.id.lineFontSize).findViewById<TextView>(com.calrofen.common.R.id.tvName).text.toString())
            // The stored code differs from the picker index, and the table above pairs them.
            assertEquals(code, CommonCacheManager.getAppLanguageType())
            row(screen, R.id.lineFontSize).performClick()
            // The font screen is started from the recreated screen's intent, so its title must be
            // in the same language.
            val font = start(ChangeFontModeActivity::class.java, shadowOf(screen).nextStartedActivity)
            assertEquals(textSize, font.findViewById<TextView>(com.calrofen.common.R.id.tvTitle).text.toString())
        }
    }

    @Test
    fun nightModeIsAppliedAndShown() {
        val screen = start(SettingActivity::class.java)
        row(screen, R.id.lineNightMode).performClick()
        pickWheels(2)
        // AppCompatDelegate's default mode is global, so wheel row 2 must take effect without
        // recreating the screen.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val names = screen.resources.getStringArray(com.calrofen.common.R.array.dataNightModeType)
        assertEquals(names[2], row(screen, R.id.lineNightMode).getValue())
    }

    @Test
    fun largeFontIsChosenAndAppliedToScreens() {
        val settings = start(SettingActivity::class.java)
        row(settings, R.id.lineFontSize).performClick()
        val open = shadowOf(settings).nextStartedActivity
        assertEquals(ChangeFontModeActivity::class.java.name, open.component!!.className)
        val font = start(ChangeFontModeActivity::class.java, open)
        font.findViewById<View>(com.calrofen.common.R.id.lineModeLarge).performClick()
        font.findViewById<View>(com.calrofen.common.R.id.tvConfirm).performClick()
        assertTrue(font.isFinishing)
        val again = start(SettingActivity::class.java)
        // A fresh SettingActivity must run with font scale 1.3, within 0.001, after Large was
        // confirmed.
        assertEquals(1.3f, again.resources.configuration.fontScale, 0.001f)
        assertEquals(again.getString(com.calrofen.common.R.string.change_font_mode_title_large),
            row(again, R.id.lineFontSize).getValue())
    }

    @Test
    fun profileAndPasswordLinksThePasswordHiddenForGoogleAccounts() {
        val screen = start(SettingActivity::class.java)
        row(screen, R.id.lineUserInfo).performClick()
        assertEquals(UserInfoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        row(screen, R.id.linePassword).performClick()
        assertEquals(ResetPasswordActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Setting google_id on the cached user must hide the password row on the next settings
        // screen built.
        CommonCacheManager.setUserInfo(user.apply { google_id = "g-1" })
        assertEquals(View.GONE, row(start(SettingActivity::class.java), R.id.linePassword).visibility)
    }

    @Test
    fun profileRowsAreSavedAtOnceWithoutANullUnit() {
        // country and a null bs_unit are set before the screen is built, so it loads them at
        // creation.
        CommonCacheManager.setUserInfo(user.apply { country = "DE"; bs_unit = null })
        val screen = start(UserInfoActivity::class.java)
        assertEquals("DE", row(screen, R.id.lineOption10).getValue())
        assertEquals(View.VISIBLE, row(screen, R.id.lineOption10).visibility)

        row(screen, R.id.lineOption2).performClick()
        // The nickname row starts InputSingleMessageActivity for a result. Robolectric does not
        // route results between separately built activities, so the edit screen's result is copied
        // back with receiveResult.
        val input = shadowOf(screen).nextStartedActivityForResult.intent
        val edit = start(InputSingleMessageActivity::class.java, input)
        edit.findViewById<EditText>(com.calrofen.common.R.id.edtMessage).setText("Dee")
        edit.findViewById<View>(com.calrofen.common.R.id.tvTopRight).performClick()
        val result = shadowOf(edit)
        shadowOf(screen).receiveResult(input, result.resultCode, result.resultIntent)
        settle()
        assertEquals("Dee", saved().nickname)
        // Each row opens a picker answered with the given wheels, and each pick is saved to the
        // server at once. Sex row 1 becomes sex 2, height row 110 becomes "170", and the date
        // wheels 1980, 5, 17 show as 1980-05-17.
        for ((line, value) in listOf(R.id.lineOption4 to intArrayOf(1), R.id.lineOption6 to intArrayOf(110),
                R.id.lineOption5 to intArrayOf(1980, 5, 17))) {
            row(screen, line).performClick()
            pickWheels(*value)
            settle()
        }
        val profile = saved()
        assertEquals(2, profile.sex)
        assertEquals("170", profile.height)
        assertEquals("1980-05-17", row(screen, R.id.lineOption5).getValue())
        // birthday comes back in seconds, so it is multiplied by 1000 before formatYMD and must
        // then match the row.
        assertEquals(TimeUtil.formatYMD(profile.birthday * 1000), row(screen, R.id.lineOption5).getValue())
        // The unit was cached as null, and the server must hold "0" for it after the saves.
        assertEquals("0", profile.bs_unit)
    }

    @Test
    fun diabetesTypeWaitsForTheDiagnosisDate() {
        val screen = start(UserInfoActivity::class.java)
        row(screen, R.id.lineOption8).performClick()
        // Wheel row 1 is picked with no diagnosis date yet, so the screen must toast and leave the
        // server's suffer_type at 0.
        pickWheels(1)
        settle()
        assertEquals(app.getString(com.calrofen.common.R.string.user_info_please_select_diagnosed_time),
            (ShadowToast.getLatestToast().view as android.widget.TextView).text)
        assertEquals(0, saved().suffer_type)
        // The diagnosis-date row stays visible, so the date can be filled in next.
        assertEquals(View.VISIBLE, row(screen, R.id.lineOption9).visibility)
        row(screen, R.id.lineOption9).performClick()
        pickWheels(2020, 3, 1)
        settle()
        // Once the date is picked, the held type is saved: wheel row 1 maps to suffer_type 2, with
        // a positive suffer_time.
        assertEquals(2, saved().suffer_type)
        assertTrue(saved().suffer_time > 0)
    }

    @Test
    fun avatarFromTheCameraIsUploadedAndSaved() {
        forgetShareRoots()
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        val screen = start(UserInfoActivity::class.java)
        row(screen, R.id.lineOption1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvCamera).performClick()
        settle()
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Acting as the camera, the test writes the picture straight to cacheDir/images under the
        // URI's last path segment.
        File(File(app.cacheDir, "images"), output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        settle()
        // The avatar saved on the server must be an uploaded file URL.
        assertTrue(saved().avatar!!.startsWith(server.baseUrl() + "files/"))
    }

    @Test
    fun aDeclinedPhotoPermissionIsNotAskedAgain() {
        shadowOf(app).grantPermissions("android.permission.CAMERA")
        // The decline flag's key is "permissionDecline" followed by the permission name. With it
        // set for READ_MEDIA_IMAGES, tapping the photo option must neither request a permission
        // nor open a picker.
        CommonCacheManager.setBooleanValue("permissionDecline" + "android.permission.READ_MEDIA_IMAGES", true)
        val screen = start(UserInfoActivity::class.java)
        row(screen, R.id.lineOption1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvPhoto).performClick()
        settle()
        assertEquals(null, shadowOf(screen).lastRequestedPermission)
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun anEmptyNameCannotBeSaved() {
        val input = Intent(app, InputSingleMessageActivity::class.java).putExtra("message", "").putExtra("type", 1)
        val edit = start(InputSingleMessageActivity::class.java, input)
        // Two spaces count as empty, so with type 1 the save tap must leave the screen open.
        edit.findViewById<EditText>(com.calrofen.common.R.id.edtMessage).setText("  ")
        edit.findViewById<View>(com.calrofen.common.R.id.tvTopRight).performClick()
        assertFalse(edit.isFinishing)
    }

    @Test
    fun systemCheckMarksWhatIsOffAndEachRowOpensItsFix() {
        // Bluetooth off, with only scan and connect granted, gives a known mix of on and off rows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        val screen = start(CheckSystemPermissionActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as CheckSystemAdapter
        // Polls until no row is still checking or marked normal, so each row's authorization is
        // final.
        settle(80) { (0 until adapter.itemCount).none { adapter.getItemData(it).checking || adapter.getItemData(it).normal } }
        // Maps each row's name resource to its authorization. The Bluetooth switch, notification
        // and battery rows must be off, and the location-scan row on.
        val state = (0 until adapter.itemCount).associate { adapter.getItemData(it).name to adapter.getItemData(it).authorization }
        assertEquals(false, state[com.calrofen.common.R.string.permission_bluetooth_switch_name])
        assertEquals(true, state[com.calrofen.common.R.string.permission_location_scan_name])
        assertEquals(false, state[com.calrofen.common.R.string.permission_notify_name])
        assertEquals(false, state[com.calrofen.common.R.string.permission_battery_name])

        // A layout 4000 pixels tall lays out every row, so a child's index equals its adapter
        // position for tap().
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        fun tap(name: Int) = list.getChildAt((0 until adapter.itemCount).first { adapter.getItemData(it).name == name }).performClick()
        tap(com.calrofen.common.R.string.permission_bluetooth_switch_name)
        // The Bluetooth row must ask for Bluetooth to be enabled through ACTION_REQUEST_ENABLE.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).nextStartedActivityForResult.intent.action)
        tap(com.calrofen.common.R.string.permission_notify_name)
        settle()
        // The notification row must show PermissionDialog and request POST_NOTIFICATIONS.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        assertTrue("android.permission.POST_NOTIFICATIONS" in shadowOf(screen).lastRequestedPermission.requestedPermissions)
        tap(com.calrofen.common.R.string.permission_battery_name)
        settle()
        // The battery row must open the request to ignore battery optimizations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(screen).nextStartedActivityForResult.intent.action)
    }
}
