/*
 * Takes life records through their screens under Robolectric, with a fresh StandInServer per test.
 * An add screen saves a record, LifeHistoryActivity lists the day's records, and a row's click
 * opens the record again for editing or deleting. The start helper builds each screen and settles
 * it, so checks read what the server returned. dayRows builds a new history screen on every call,
 * so it shows the stored list as it is at that moment. Setup registers and caches a user and
 * points ARouter at this test's application; tearDown reverts both and stops the server.
 */
package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.ui.activity.AddFingertipActivity
import com.calrofen.app.ui.activity.AddFoodActivity
import com.calrofen.common.ui.activity.SeePhotoActivity
import com.calrofen.common.dialog.LifeDataAnalyzeDialog
import com.calrofen.common.ui.view.OptionNameEditView
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import java.io.File
import com.calrofen.app.ui.activity.LifeHistoryActivity
import com.calrofen.common.ui.view.InputEditTitleManyLinesView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.settle
import com.calrofen.testing.submitPicker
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Life records added, listed for the day, edited and deleted against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LifeRecordsTest {

    private lateinit var server: StandInServer
    private var firstApp: Any? = null
    /**
     * Reflective handle on ARouter's static context; signIn swaps it and tearDown restores the
     * saved firstApp.
     */
    private val routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        .getDeclaredField("mContext").apply { isAccessible = true }

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        // Retrofit requests from every screen go to this server's base URL.
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "ann@example.org"
        val user = registerOnStandIn(server, email)
        CommonCacheManager.setUserInfo(user!!)
        // ARouter keeps the first test's application; rows navigate through it.
        routerContext.apply { firstApp = get(null) }.set(null, org.robolectric.RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(com.calrofen.common.entity.UserEntity())
        routerContext.set(null, firstApp)
        server.stop()
    }

    /**
     * Creates, starts and resumes the screen with the given intent, then settles so its first
     * loads run before the caller checks it.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T {
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return screen
    }

    private fun dayRows(): RecyclerView {
        // A new LifeHistoryActivity on every call, so the rows reflect what the server stores
        // after earlier saves, edits or deletes.
        val list = start(LifeHistoryActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out by hand, with a tall bound, makes the list bind its rows.
        // findViewById on the list then finds views in the first row.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list
    }

    /**
     * Fills the message field, confirms and waits until the screen is finishing. The screen is
     * returned so the caller can assert that it finished.
     */
    private fun saveFood(screen: AddFoodActivity, title: String): AddFoodActivity {
        screen.findViewById<InputEditTitleManyLinesView>(R.id.lineMessage).setValue(title)
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()
        settle { screen.isFinishing }
        return screen
    }

    @Test
    fun foodIsAddedListedEditedAndDeleted() {
        assertTrue(saveFood(start(AddFoodActivity::class.java), "Porridge").isFinishing)
        var rows = dayRows()
        assertEquals(1, rows.adapter!!.itemCount)
        // The row's click goes through ARouter, which starts from the application set in signIn,
        // so the intent is read from the application's shadow rather than an activity's.
        rows.findViewById<View>(com.calrofen.common.R.id.lineClick).performClick()
        val open = shadowOf(rows.context.applicationContext as android.app.Application).nextStartedActivity
        assertEquals(AddFoodActivity::class.java.name, open.component!!.className)

        // The same intent opens the edit screen for the saved record, which the prefilled title
        // confirms.
        val edit = start(AddFoodActivity::class.java, open)
        assertEquals("Porridge", edit.findViewById<InputEditTitleManyLinesView>(R.id.lineMessage).getValue())
        assertTrue(saveFood(edit, "Rice").isFinishing)
        rows = dayRows()
        assertEquals("Rice", rows.findViewById<TextView>(com.calrofen.common.R.id.tvMessage).text.toString())

        // Reusing the intent once more opens the record for deletion: the top-right action asks
        // for confirmation, and the screen closes after confirming.
        val delete = start(AddFoodActivity::class.java, open)
        delete.findViewById<TextView>(com.calrofen.common.R.id.tvTopRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvConfirm).performClick()
        settle { delete.isFinishing }
        assertTrue(delete.isFinishing)
        assertEquals(0, dayRows().adapter!!.itemCount)
    }

    @Test
    fun pickersBringBackTheChosenTypeAndTime() {
        val screen = start(AddFoodActivity::class.java)
        screen.findViewById<View>(R.id.lineType).performClick()
        // Picks the second entry of the first wheel, so the type shown must be entry 1 of
        // dataFoodType.
        submitPicker { it[0].value = 1 }
        val types = screen.resources.getStringArray(com.calrofen.common.R.array.dataFoodType)
        assertEquals(types[1], screen.findViewById<OptionNameValueArrowView>(R.id.lineType).getValue())
        screen.findViewById<View>(R.id.lineTime).performClick()
        // Sets the last wheel to its first entry, after which the shown time ends in :00.
        submitPicker { it.last().value = 0 }
        assertTrue(screen.findViewById<OptionNameValueArrowView>(R.id.lineTime).getValue().endsWith(":00"))
    }

    @Test
    fun photoPickedFromTheGalleryIsUploadedAndSavedWithTheRecord() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Camera and media permissions are granted up front, so the photo choice goes on without a
        // permission prompt.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        val screen = start(AddFoodActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.rvPhoto)
        grid.measure(0, 0); grid.layout(0, 0, 900, 300)
        // The first grid cell starts the photo choice; the dialog's tvPhoto entry starts an
        // activity for a result.
        grid.getChildAt(0).findViewById<View>(R.id.imgPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvPhoto).performClick()
        settle()
        val photo = File(app.cacheDir, "meal.png")
        // A 20 x 20 PNG is written to the cache dir. Its file Uri is handed back as the OK result
        // of the intent the screen started.
        photo.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent,
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Waits until the picked photo is added, after which the grid holds 2 cells.
        settle { grid.adapter!!.itemCount > 1 }
        assertEquals(2, grid.adapter!!.itemCount)
        grid.measure(0, 0); grid.layout(0, 0, 900, 300)
        // After the pick, the first cell is the photo, so clicking it opens SeePhotoActivity
        // instead of the chooser.
        grid.getChildAt(0).findViewById<View>(R.id.imgPhoto).performClick()
        assertEquals(SeePhotoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(saveFood(screen, "Salad").isFinishing)
        // The saved record's row shows its photo area.
        val row = dayRows().findViewById<View>(com.calrofen.common.R.id.linePhoto)
        assertEquals(View.VISIBLE, row.visibility)
    }

    @Test
    fun analysisShowsTheRecordWithTheGlucoseWindow() {
        saveFood(start(AddFoodActivity::class.java), "Toast")
        val history = start(LifeHistoryActivity::class.java)
        // Builds the analysis dialog by hand for the first listed record, using the history
        // screen's lifecycle scope for its loading.
        val entity = history.historyAdapter.getItemData(0)
        val dialog = LifeDataAnalyzeDialog(history)
        dialog.setLifeEntity(entity, entity.lifeType, history.lifecycleScope)
        dialog.show()
        settle()
        assertTrue(dialog.findViewById<TextView>(com.calrofen.common.R.id.tvMessage).text.endsWith("Toast"))
        val window = dialog.findViewById<TextView>(com.calrofen.common.R.id.tvDate).text.toString()
        // The window opens one hour before the record. Times are in seconds, so time - 3600 is
        // multiplied by 1000 for formatMDHM, and only the part before " ~" is compared.
        assertEquals(TimeUtil.formatMDHM((entity.time - 3600) * 1000), window.substringBefore(" ~"))
        val names = listOf(com.calrofen.common.R.id.lineValue1, com.calrofen.common.R.id.lineValue2,
            com.calrofen.common.R.id.lineValue3, com.calrofen.common.R.id.lineValue4)
            .map { dialog.findViewById<View>(it).findViewById<TextView>(com.calrofen.common.R.id.tvName).text.toString() }
        // Four statistic rows, in this order.
        assertEquals(listOf("Before", "Highest", "Lowest", "Fluctuation"), names)
    }

    @Test
    fun anEmptyFingertipReadingSendsNothing() {
        val screen = start(AddFingertipActivity::class.java)
        // Confirming with no value keeps the screen open.
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()
        settle()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aFingertipReadingTakesOneDecimalAfterADotOrAComma() {
        val field = start(AddFingertipActivity::class.java).findViewById<OptionNameEditView>(R.id.lineMessage)
        // "5,6" already has one decimal after the comma, so the appended 7 is refused and the
        // value stays 5,6.
        field.setValue("5,6")
        field.editView.append("7")
        assertEquals("5,6", field.getValue())
    }

    @Test
    fun aFingertipReadingInMgPerDlIsSentInMmolAndListed() {
        // Switches the app to mg/dL before the screen is built, so the typed value is read in
        // mg/dL.
        CommonUtil.setBloodSugarUnitNormal(false)
        val screen = start(AddFingertipActivity::class.java)
        screen.findViewById<OptionNameEditView>(R.id.lineMessage).setValue("98.9")
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // 98.9 mg/dL is 5.49 mmol/L, kept as 5.5 (99 mg/dL); cut to 98 first it would be 5.4 (97).
        val rows = dayRows()
        assertEquals("99mg/dL", rows.findViewById<TextView>(com.calrofen.common.R.id.tvMessage).text.toString())
        // The row opens the reading again, and its value comes back as 99 in mg/dL.
        rows.findViewById<View>(com.calrofen.common.R.id.lineClick).performClick()
        val edit = start(AddFingertipActivity::class.java, shadowOf(screen.application).nextStartedActivity)
        assertEquals("99", edit.findViewById<OptionNameEditView>(R.id.lineMessage).getValue())
    }

    @Test
    fun sportMedicineAndInsulinAreReachedFromTheAddSheetAndSaved() {
        val history = start(LifeHistoryActivity::class.java)
        for (line in listOf(R.id.lineSport, R.id.lineMedicine, R.id.lineInsulin)) {
            // A new add sheet on the history screen for each kind; its entry starts the record
            // screen for that kind.
            val sheet = dialog.AddLifeDialog(history).apply { show() }
            sheet.findViewById<View>(line).performClick()
            val open = shadowOf(history).nextStartedActivity
            // The started class is looked up by name from the intent and built with that same
            // intent.
            val screen = start(Class.forName(open.component!!.className).asSubclass(Activity::class.java), open)
            screen.findViewById<InputEditTitleManyLinesView>(R.id.lineMessage).setValue("Walk")
            screen.findViewById<TextView>(R.id.tvConfirm).performClick()
            settle { screen.isFinishing }
            assertTrue(screen.isFinishing)
        }
        // One saved record for each of the three kinds.
        assertEquals(3, dayRows().adapter!!.itemCount)
    }
}
