/*
 * Shows device data sync progress on a circular progress view taken from its inflated layout; the
 * ring starts at 0 and the owner pushes each new value through setProgress.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.calrofen.app.R
import com.calrofen.common.view.CircleProgressView

class LineDeviceDataSyncingView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var circleProgress: CircleProgressView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_device_data_syncing_view, this, true)
        circleProgress = findViewById(R.id.circleProgress)
        circleProgress.progress = 0f
    }

    // The whole-number progress is handed to the ring unchanged as a float, for example 42 becomes
    // 42f.
    fun setProgress(progress: Int) {
        circleProgress.progress = progress.toFloat()
    }
}
