/*
 * Checks that LineLifeInfoView, given one record after another, replaces what the earlier record
 * set in its icon and time views. CommonUtil and CommonCacheManager are pointed at the application
 * before the row is built. Two lambdas look up the views afresh each time they are called, so they
 * always read the current state.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A life-record row reused for another record shows that record's icon and time. */
@RunWith(RobolectricTestRunner::class)
class LifeRowTest {

    @Test
    fun reusedRowShowsTheNewRecordsIconAndTime() {
        CommonUtil.setApplication(RuntimeEnvironment.getApplication())
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
        val row = LineLifeInfoView(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Robolectric's shadow gives the resource id the drawable was loaded from.
        val icon = { shadowOf(row.findViewById<ImageView>(R.id.imgIcon).drawable).createdFromResId }
        val shownTime = { row.findViewById<TextView>(R.id.tvTime).text.toString() }

        row.updateLifeInfoUI(LifeItemEntity().apply { lifeType = 2; time = 1_700_000_000L; title = "Metformin" })
        // Same time but a different lifeType, so the icon assertion can only pass if this record's
        // type is used rather than the first.
        row.updateLifeInfoUI(LifeItemEntity().apply { lifeType = 3; time = 1_700_000_000L; title = "Rapid 4 u" })
        assertEquals(R.mipmap.icon_life_normal_insulin, icon())

        // One hour (3600 s) later and with no title, so only the time changes visibly.
        row.updateLifeInfoUI(LifeItemEntity().apply { lifeType = 6; time = 1_700_003_600L })
        // Entity times are epoch seconds and formatHM takes milliseconds, hence 1_700_003_600 ×
        // 1000.
        assertEquals(TimeUtil.formatHM(1_700_003_600_000), shownTime())
    }
}
