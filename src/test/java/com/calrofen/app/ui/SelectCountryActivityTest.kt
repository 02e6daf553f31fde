/*
 * Builds the region picker against a StandInServer and waits for its country list to arrive. It
 * then filters the list by typing and taps the single match. The pick must be cached as the
 * country code and base URL, and the screen must finish.
 */
package com.calrofen.app.ui

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.ui.activity.SelectCountryActivity
import com.calrofen.common.R
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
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
import standin.server.StandInServer

/** Region: the server's country list, searched and picked; the pick sets the API base URL. */
@RunWith(RobolectricTestRunner::class)
class SelectCountryActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun searchAndPickSetsCountryAndBaseUrl() {
        val controller = Robolectric.buildActivity(SelectCountryActivity::class.java).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The list arrives from the server, so the test polls until the adapter has rows.
        settle(50) { screen.adapter.itemCount > 0 }
        assertEquals(4, screen.adapter.itemCount)
        screen.findViewById<EditText>(R.id.ediMessage).setText("kingdom")
        // Checked right after setText with no wait, so the filter must run synchronously on the
        // text change.
        assertEquals(1, screen.adapter.itemCount)
        // Laying out the list creates the view holder that findViewHolderForAdapterPosition
        // returns.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("GB", CommonCacheManager.getAppCountryCode())
        // Compared as strings, so the cached URL must match baseUrl() exactly.
        assertEquals(server.baseUrl(), CommonCacheManager.getAppBaseUrl())
        assertTrue(screen.isFinishing)
    }
}
