/*
 * Shows the alarm sounds for one alert kind, marks the previous choice, and plays and reports each
 * new pick. The "type" extra selects either the urgent-low sound array or the general one, and the
 * "position" extra seeds the adapter's selection. Each tap plays the sound and sets the result
 * without closing the screen, so the caller receives the last tap before the user leaves. Playback
 * stops in onDestroy.
 */
package com.calrofen.app.ui.activity

import app.adapter.WarnSoundAdapter
import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bloodsugar.AlarmSoundPlayer
import com.calrofen.app.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonConstant

/**
 * 设置报警铃声界面
 */
class SetWarnSoundActivity : BaseActivity() {
    private var warnType = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WarnSoundAdapter
    override fun getContentView(): Int {
        return R.layout.activity_set_warn_sound
    }


    override fun initView() {
        super.initView()
        setTitleName(com.calrofen.common.R.string.set_warn_info_title)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = WarnSoundAdapter(mContext)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        warnType = intent.getIntExtra("type", 0)
        // Defaults to 0, the first sound, when no position is passed.
        adapter.selectedPosition = intent.getIntExtra("position", 0)
        val data = if (warnType == CommonConstant.warnType.typeUrgentLow) {
            listOf(*resources.getStringArray(com.calrofen.common.R.array.data_urgent_low_warn_sound))
        } else {
            listOf(*resources.getStringArray(com.calrofen.common.R.array.data_blood_sugar_warn_sound))
        }
        adapter.setDataList(data)
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemClickListener { position, _ ->
            onSoundSelected(position)
        }
    }

    private fun onSoundSelected(position: Int) {
        // Plays a preview at once; each later tap replaces the pending result.
        AlarmSoundPlayer.playWarnSound(position, warnType)
        val intent = Intent()
            .putExtra("type", warnType)
            .putExtra("position", position)
        setResult(Activity.RESULT_OK, intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any preview still playing once the screen is destroyed.
        AlarmSoundPlayer.stopPlayback()
    }
}
