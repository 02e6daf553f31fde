package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.AddFoodActivity
import com.calrofen.app.ui.activity.LifeHistoryActivity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.view.InputEditTitleManyLinesView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.time.Duration

/** Life records added, listed for the day, edited and deleted against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LifeRecordsTest {

    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "ann@example.org"
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.sendEmailCode(params("email" to email, "from" to "1")) } }
        val user = runOffMain {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.createEmailAccount(params("email" to email, "password" to "secret123",
                    "re_password" to "secret123", "verify_code" to server.lastEmailCode(email)))
            }
        }
        CommonCacheManager.setUserInfo(user!!)
    }

    @After
    fun tearDown() = server.stop()

    private fun params(vararg p: Pair<String, String>) = ApiManagerCommon.getCommonParams().apply { putAll(p) }

    private fun settle(done: () -> Boolean = { false }) {
        for (step in 0 until 30) {
            if (done()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T {
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return screen
    }

    private fun dayRows(): RecyclerView {
        val list = start(LifeHistoryActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return list
    }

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
        rows.findViewById<View>(com.calrofen.common.R.id.lineClick).performClick()
        val open = shadowOf(rows.context.applicationContext as android.app.Application).nextStartedActivity
        assertEquals(AddFoodActivity::class.java.name, open.component!!.className)

        val edit = start(AddFoodActivity::class.java, open)
        assertEquals("Porridge", edit.findViewById<InputEditTitleManyLinesView>(R.id.lineMessage).getValue())
        assertTrue(saveFood(edit, "Rice").isFinishing)
        rows = dayRows()
        assertEquals("Rice", rows.findViewById<TextView>(com.calrofen.common.R.id.tvMessage).text.toString())

        val delete = start(AddFoodActivity::class.java, open)
        delete.findViewById<TextView>(com.calrofen.common.R.id.tvTopRight).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.calrofen.common.R.id.tvConfirm).performClick()
        settle { delete.isFinishing }
        assertTrue(delete.isFinishing)
        assertEquals(0, dayRows().adapter!!.itemCount)
    }
}
