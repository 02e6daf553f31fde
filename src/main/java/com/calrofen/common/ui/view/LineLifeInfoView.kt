/*
 * Renders one life-log entry as a row: an icon, a time label, a message, an optional photo grid,
 * and either a progress circle or a report button. After the view inflates its layout, callers
 * pass an entity to updateLifeInfoUI. That call fills every child view, picks colours and labels
 * by lifeType, and sets the click handlers. A tap on the row navigates through ARouter to an add
 * screen chosen by lifeType, with the entity id attached. A tap on the report opens the analysis
 * dialog, but only once the waiting window has passed.
 */
package com.calrofen.common.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.adapter.ItemPhotoShowAdapter
import com.calrofen.common.dialog.LifeDataAnalyzeDialog
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.AutoScaleIconView
import com.calrofen.common.view.CircleProgressView
import com.alibaba.android.arouter.launcher.ARouter
import kotlin.math.abs

class LineLifeInfoView @JvmOverloads constructor(
    context:Context, attrs: AttributeSet?=null, defStyleAttr:Int=0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var imgIcon:AutoScaleIconView
    private var lineClick:View
    private var linePhoto:View
    private var tvTime:TextView
    private var tvMessage:TextView
    private var tvReport:TextView
    private var circleProgress:CircleProgressView
    private var recyclerView: RecyclerView
    private var adapterPhoto: ItemPhotoShowAdapter

    /**
     * The layout is inflated into this FrameLayout itself, so the findViewById calls that follow
     * can reach its children straight away; photos appear in a three-column grid.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_life_info_view,this,true)
        imgIcon = findViewById(R.id.imgIcon)
        lineClick = findViewById(R.id.lineClick)
        linePhoto = findViewById(R.id.linePhoto)
        tvTime = findViewById(R.id.tvTime)
        tvMessage = findViewById(R.id.tvMessage)
        tvReport = findViewById(R.id.tvReport)
        circleProgress = findViewById(R.id.circleProgress)
        recyclerView = findViewById(R.id.recyclerView)
        adapterPhoto = ItemPhotoShowAdapter(context)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapterPhoto

    }

    /**
     * The dialog gets the lifecycle scope of the nearest owner set on the view tree; that scope is
     * null when no owner has been set.
     */
    private fun showLifeDataAnalyzeDialog(entity: LifeItemEntity?) {
        if (entity != null && entity.lifeType != 5){// fingertip entries have no analysis dialog
            val dialog = LifeDataAnalyzeDialog(context)
            dialog.setLifeEntity(entity,entity.lifeType,findViewTreeLifecycleOwner()?.lifecycleScope)
            dialog.show()
        }
    }

    /**
     * Maps lifeType 1 to 6 onto a route path and passes the entity id as a string extra; any other
     * lifeType leaves the path as the initial empty string.
     */
    private fun updateInfo(entity: LifeItemEntity){
        val intent =  Intent()
        var access = ""
        when (entity.lifeType) {
            1 -> access = "/receive/addFood"
            2 -> access = "/receive/addMedicine"
            3 -> access = "/receive/addInsulin"
            4 -> access = "/receive/addSport"
            5 -> access = "/receive/addFingertip"
            6 -> access = "/receive/addSleep"
        }
        ARouter.getInstance().build(access)
            .withString("id", "${entity.id}").navigation()
    }

    @SuppressLint("SetTextI18n")
    fun updateLifeInfoUI(entity: LifeItemEntity){
        // TextUtils.isEmpty treats null as empty, so the photo section is hidden whenever pics is
        // null or blank.
        adapterPhoto.dataList = CommonUtil.getPhotoFromString(entity.pics)
        linePhoto.visibility = if (!TextUtils.isEmpty(entity.pics)) View.VISIBLE else View.GONE
        // entity.time is stored in seconds, so it is scaled to milliseconds for the formatter.
        val time = TimeUtil.formatHM(entity.time*1000)
        tvMessage.text = entity.title
        // These are the defaults: the report shows and the circle is hidden. The elapsed-time
        // check or the type switch below may override them.
        circleProgress.visibility = View.GONE
        tvReport.visibility = View.VISIBLE
        // seconds after the entry during which the progress circle is shown instead of the report
        val urinalysisTime = 9000.0
        // The elapsed time is an absolute difference in seconds, so an entry stamped in the future
        // also counts as inside the window. For example, 4500 s gives a progress of 4500*100/9000
        // = 50.
        val currentTime = abs(System.currentTimeMillis() / 1000 - entity.time )
        if (currentTime < urinalysisTime){
            circleProgress.visibility = View.VISIBLE
            tvReport.visibility = View.GONE
            circleProgress.progress = (currentTime* 100 / urinalysisTime).toFloat()
        } else {
            // Only after the window has passed can the report open the analysis dialog.
            tvReport.setOnClickListener {
                showLifeDataAnalyzeDialog(entity)
            }
        }
        lineClick.setOnClickListener {
            updateInfo(entity)
        }

        // Each branch sets the icon, the time label and the circle colours. Types 5 and 6 also
        // hide both the circle and the report, whatever the elapsed time.
        when (entity.lifeType) {
            1 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_food)
                val listType = resources.getStringArray(R.array.dataFoodType).toList()
                // entity.type is a 1-based index into the array: type 3 reads element 2, and a
                // type of 0 or below falls back to element 0.
                tvTime.text = "$time ${listType[if (entity.type > 0) entity.type - 1 else 0]}"
                circleProgress.setProgressColor(R.color.life_food)
                circleProgress.setBgColor(R.color.life_food_progress_bg)
            }
            2 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_medicine)
                tvTime.text = time
                circleProgress.setProgressColor(R.color.life_medicine)
                circleProgress.setBgColor(R.color.life_medicine_progress_bg)
            }
            3 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_insulin)
                tvTime.text = time
                circleProgress.setProgressColor(R.color.life_insulin)
                circleProgress.setBgColor(R.color.life_insulin_progress_bg)
            }
            4 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_sport)
                tvTime.text = time
                circleProgress.setProgressColor(R.color.life_sport)
                circleProgress.setBgColor(R.color.life_sport_progress_bg)
            }
            5 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_fingertip)
                val listState = resources.getStringArray(R.array.dataFoodState).toList()
                tvTime.text = "$time ${listState[if (entity.type > 0) entity.type - 1 else 0]}"
                circleProgress.setProgressColor(R.color.life_fingertip)
                circleProgress.setBgColor(R.color.life_fingertip_progress_bg)
                // For fingertip entries the title is shown as a converted blood sugar value
                // followed by the current unit, replacing the plain title set above.
                tvMessage.text = "${CommonUtil.getBloodSugarValueString("${entity.title}")}${CommonUtil.getBloodSugarUnit()}"
                circleProgress.visibility = View.GONE
                tvReport.visibility = View.GONE
            }
            6 -> {
                imgIcon.setImageResource(R.mipmap.icon_life_normal_sleep)
                tvTime.text = time
                tvMessage.text = context.getString(R.string.common_sleep)
                circleProgress.setProgressColor(R.color.life_sleep)
                circleProgress.setBgColor(R.color.life_sleep_progress_bg)
                circleProgress.visibility = View.GONE
                tvReport.visibility = View.GONE
            }
        }
    }
}
