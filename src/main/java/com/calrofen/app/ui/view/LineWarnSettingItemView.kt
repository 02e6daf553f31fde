/*
 * A settings row for one warning type that shows a tappable threshold value with its unit, a sound
 * name, and two checkboxes for sound and vibration. setWarnType loads the alert mode, sound index
 * and switch state from CommonCacheManager for that type. Clicks then change only the in-memory
 * flags and index, and saveWarnAlertTypeAndSoundPosition writes them back under the same type.
 * Sound picking is handed to the host through an ActivityResultLauncher, and a new index is
 * applied through updateSoundPosition.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.calrofen.app.R
import com.calrofen.app.ui.activity.SetWarnSoundActivity
import com.calrofen.common.ui.view.LineTitleInfoSwitchView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.view.CustomTextView
import com.calrofen.common.R as CR

class LineWarnSettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val switchCompat: LineTitleInfoSwitchView
    private val tvTopTitle: TextView
    private val tvTopValue: CustomTextView
    private val tvTopUnit: TextView
    private val lineSwitchVibration: View
    private val imgSwitchSound: ImageView
    private val lineSwitchSound: View
    private val imgSwitchVibration: ImageView
    private val lineSelectSound: View
    private val tvSoundName: TextView
    private val lineLayoutTop: View
    private val imgOption: ImageView
    /**
     * Starts as sound only. Neither the click handlers nor setWarnAlertType ever clear both flags,
     * so at least one alert channel stays selected.
     */
    private var isSwitchVibration = false
    /**
     * Index into the sound array chosen by warnType. It is kept while sound is off, so turning
     * sound back on shows the same name again.
     */
    private var soundPosition = 0
    private var isSwitchSound = true

    /**
     * 默认点击Value Item回调实现
     * */
    private var onSelectValue: () -> Unit = {}

    /**
     * 默认选择声音回调实现
     * */
    private var onSelectSound: () -> Unit = {}
    /**
     * Urgent low is used until setWarnType is called. It picks both the cache keys and the sound
     * array.
     */
    private var warnType = CommonConstant.warnType.typeUrgentLow

    init {
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_warn_setting_item_view, this, true)
        switchCompat = findViewById(R.id.switchCompat)
        tvTopTitle = findViewById(R.id.tvTopTitle)
        tvTopValue = findViewById(R.id.tvTopValue)
        tvTopUnit = findViewById(R.id.tvTopUnit)
        lineSwitchVibration = findViewById(R.id.lineSwitchVibration)
        imgSwitchSound = findViewById(R.id.imgSound)
        lineSwitchSound = findViewById(R.id.lineSwitchSound)
        imgSwitchVibration = findViewById(R.id.imgVibration)
        lineSelectSound = findViewById(R.id.lineSelectSound)
        tvSoundName = findViewById(R.id.tvSoundName)
        lineLayoutTop = findViewById(R.id.lineLayoutTop)
        imgOption = findViewById(R.id.imgOption)

        // Attributes are applied only after the views are bound, because initAttrs writes into
        // them. updateSwitchUI then draws the initial sound-only state.
        initAttrs(attrs, defStyleAttr)
        initListener()
        updateSwitchUI()
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineWarnSettingItemView, defStyleAttr, 0)

        // A missing string attribute falls back to literal placeholder text rather than staying
        // empty.
        val switchTitle = typedArray.getString(R.styleable.LineWarnSettingItemView_warnSetItemSwitchTitle) ?: "switchTitle"
        val switchHide = typedArray.getBoolean(R.styleable.LineWarnSettingItemView_warnSetItemSwitchHide, false)
        val optionHide = typedArray.getBoolean(R.styleable.LineWarnSettingItemView_warnSetItemOptionHide, false)
        val switchInfo = typedArray.getString(R.styleable.LineWarnSettingItemView_warnSetItemSwitchInfo) ?: "switchInfo"
        val topTitle = typedArray.getString(R.styleable.LineWarnSettingItemView_warnSetItemTopTitle) ?: "topTitle"

        switchCompat.setTitle(switchTitle)
        switchCompat.setInfo(switchInfo)
        if (switchHide) switchCompat.hideSwitch()

        tvTopTitle.text = topTitle
        imgOption.visibility = if (optionHide) GONE else VISIBLE

        typedArray.recycle()
    }

    private fun initListener() {
        lineSwitchSound.setOnClickListener {
            // A sound tap toggles sound only while vibration is on. For example, with sound on and
            // vibration off, tapping sound changes nothing.
            if (isSwitchVibration) {
                isSwitchSound = !isSwitchSound
            }
            if (isSwitchSound) {
                setSoundPosition(soundPosition)
            } else {
                // While sound is off the name shows "--"; turning it back on re-reads the name
                // from soundPosition.
                tvSoundName.text = "--"
            }
            updateSwitchUI()
        }

        lineSwitchVibration.setOnClickListener {
            // Vibration toggles only while sound is on, which mirrors the sound rule so both can
            // never be off together.
            if (isSwitchSound) {
                isSwitchVibration = !isSwitchVibration
            }
            updateSwitchUI()
        }

        lineLayoutTop.setOnClickListener { onSelectValue.invoke() }
        lineSelectSound.setOnClickListener { onSelectSound.invoke() }
    }

    private fun setSoundPosition(position: Int) {
        soundPosition = position
        // Only the urgent-low type has its own array; every other warnType shares the blood-sugar
        // array.
        val soundList = if (warnType == CommonConstant.warnType.typeUrgentLow) {
            resources.getStringArray(CR.array.data_urgent_low_warn_sound).toList()
        } else {
            resources.getStringArray(CR.array.data_blood_sugar_warn_sound).toList()
        }
        // The position must lie inside the chosen array, or the list lookup throws
        // IndexOutOfBoundsException.
        tvSoundName.text = soundList[soundPosition]
    }

    private fun setWarnAlertType(type: Int) {
        // An alert type that matches no branch leaves both flags as they were.
        when (type) {
            CommonConstant.warnAlertType.typeSound -> {
                isSwitchSound = true
                isSwitchVibration = false
            }

            CommonConstant.warnAlertType.typeVibration -> {
                isSwitchSound = false
                isSwitchVibration = true
            }

            CommonConstant.warnAlertType.typeAll -> {
                isSwitchSound = true
                isSwitchVibration = true
            }
        }
        updateSwitchUI()
    }

    private fun updateSwitchUI() {
        val soundRes = if (isSwitchSound) CR.mipmap.icon_checked_square_select else CR.mipmap.icon_checked_square_unselect
        val vibrationRes = if (isSwitchVibration) CR.mipmap.icon_checked_square_select else CR.mipmap.icon_checked_square_unselect
        imgSwitchSound.setImageResource(soundRes)
        imgSwitchVibration.setImageResource(vibrationRes)
    }

    /**
     * Encodes the flags as the stored code: both on gives 2, vibration only gives 1, and sound
     * only gives 0.
     */
    fun getWarnAlertType(): Int = when {
        isSwitchVibration && isSwitchSound -> 2
        isSwitchVibration && !isSwitchSound -> 1
        else -> 0
    }

    /**
     * All three values are written under the current warnType, so setWarnType must come first or
     * they land under urgent low.
     */
    fun saveWarnAlertTypeAndSoundPosition() {
        val cm = CommonCacheManager
        cm.setBloodSugarWarnAlertType(warnType, getWarnAlertType())
        cm.setBloodSugarWarnSound(warnType, soundPosition)
        cm.setBloodSugarWarnSwitch(warnType, switchCompat.value)
    }

    fun setOnSelectSound(listener: () -> Unit) {
        onSelectSound = listener
    }

    fun setOnSelectValue(listener: () -> Unit) {
        onSelectValue = listener
    }

    fun setUnit(unit: String) {
        tvTopUnit.text = unit
    }

    fun setValue(value: String) {
        tvTopValue.setText(value)
    }

    fun setWarnType(type: Int) {
        warnType = type
        val cm = CommonCacheManager
        // The alert mode is applied first, then the sound position, which reads its name from the
        // array for the newly set warnType.
        setWarnAlertType(cm.getBloodSugarWarnAlertType(warnType))
        setSoundPosition(cm.getBloodSugarWarnSound(warnType))
        switchCompat.value = cm.getBloodSugarWarnSwitch(warnType)
    }

    fun startSelectSound(startForResult: ActivityResultLauncher<Intent>) {
        // Does nothing while sound is unchecked. Otherwise the picker gets the current type and
        // index as the extras "type" and "position".
        if (!isSwitchSound) return
        val intent = Intent(context, SetWarnSoundActivity::class.java)
            .putExtra("type", warnType)
            .putExtra("position", soundPosition)
        startForResult.launch(intent)
    }

    fun updateSoundPosition(position: Int) {
        setSoundPosition(position)
    }
}
