/*
 * Binds three readings to ItemBloodSugarInfoAdapter and checks each row's value text colour
 * against the entity's targetState, with the unit set to mmol/L. Every position gets its own new
 * holder, and the colours are compared as resolved ARGB ints. The first row is bound once more to
 * check how the value is printed.
 */
package com.calrofen.common.adapter

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.CommonUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemBloodSugarInfoAdapterTest {

    /**
     * The unit setting is global; true selects mmol/L, which the "3.0" check below depends on.
     */
    @Before
    fun mmol() = CommonUtil.setBloodSugarUnitNormal(true)

    @Test
    fun rowsAreColouredLowNormalHigh() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = ItemBloodSugarInfoAdapter(activity)
        // Each pair is value to targetState: 3 with -5, 6 with 0, and 12 with 5 are expected to
        // give the low, black and high colours in that order.
        adapter.setDataList(listOf(3f to -5, 6f to 0, 12f to 5).map { (value, state) ->
            BloodSugarEntity().apply { bloodSugar = value; targetState = state; timeCreate = 1_700_000_000 }
        })
        val colours = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.tvValue).currentTextColor
        }
        // currentTextColor is a colour value rather than a resource id, so the ids are resolved
        // through ContextCompat before comparing.
        assertEquals(listOf(R.color.bloodSugarStatesLow, R.color.tv_black, R.color.bloodSugarStatesHigh)
            .map { ContextCompat.getColor(activity, it) }, colours)
        val first = adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, 0) }
        // 3f is printed as "3.0" while the unit is mmol/L.
        assertEquals("3.0", first.itemView.findViewById<TextView>(R.id.tvValue).text.toString())
    }
}
