/*
 * A four-item bottom menu that records the selected index and reports taps. A tap first invokes
 * the registered callback with an index from 1 to 4 and only then repaints the selection, so a
 * callback that reads isIndexSelect still sees the previous index. Owners can also call
 * updateSelectUI directly to move the highlight without triggering the callback.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.calrofen.app.R
import com.calrofen.common.ui.view.ItemBottomMenuView

class LineHomeBottomMenuView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var lineMenu1: ItemBottomMenuView
    private lateinit var lineMenu2: ItemBottomMenuView
    private lateinit var lineMenu3: ItemBottomMenuView
    private lateinit var lineMenu4: ItemBottomMenuView
    // The field starts at 1, but init marks no item as selected; a highlight appears only once
    // updateSelectUI runs.
    private var indexSelect = 1
    private var callBack: ((Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_bottom_menu_view, this, true)

        lineMenu1 = findViewById(R.id.lineMenu1)
        lineMenu2 = findViewById(R.id.lineMenu2)
        lineMenu3 = findViewById(R.id.lineMenu3)
        lineMenu4 = findViewById(R.id.lineMenu4)

        lineMenu1.setOnClickListener { clickSelect(1) }
        lineMenu2.setOnClickListener { clickSelect(2) }
        lineMenu3.setOnClickListener { clickSelect(3) }
        lineMenu4.setOnClickListener { clickSelect(4) }
    }

    private fun clickSelect(index: Int) {
        callBack?.invoke(index)
        updateSelectUI(index)
    }

    fun isIndexSelect() = indexSelect

    fun setOnItemMenuClickListener(callback: (index: Int) -> Unit) {
        callBack = callback
    }

    fun updateSelectUI(indexSelect: Int) {
        this.indexSelect = indexSelect
        // Index 5 only records the index and leaves the current highlights as they are. Any value
        // outside 1 to 5 clears all four items and selects none.
        if (indexSelect != 5) {
            lineMenu1.setSelectValue(false)
            lineMenu2.setSelectValue(false)
            lineMenu3.setSelectValue(false)
            lineMenu4.setSelectValue(false)
        }
        when (indexSelect) {
            1 -> lineMenu1.setSelectValue(true)
            2 -> lineMenu2.setSelectValue(true)
            3 -> lineMenu3.setSelectValue(true)
            4 -> lineMenu4.setSelectValue(true)
        }
    }

}
