/*
 * Shows the time left in a one-hour window that starts at a given Unix time in seconds, as
 * HH:MM:SS in the inflated text view. startCountDown saves the stamp and the callback, then runs
 * an Android CountDownTimer that ticks once a second and rebuilds the text from the wall clock.
 * Detaching cancels the timer but keeps the stamp, so attaching again restarts from the same
 * stamp. stopCountDown and the timer's finish both clear the stamp, which stops that restart.
 */
package com.calrofen.common.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.calrofen.common.R
import com.calrofen.common.util.AppLogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述: 倒计时控件
 */
class LineDeviceCountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var countDownTimer: CountDownTimer? = null
    /**
     * Non-null only while a countdown should run; onAttachedToWindow reads it to restart.
     */
    private var runningStamp: Long? = null
    private var runningFinish: () -> Unit = {}
    private var tvCountDownTimer: CustomTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_time_countdown_view, this, true)
        tvCountDownTimer = findViewById(R.id.tvCountDownTimer)
    }

    /**
     * 开始倒计时
     * @param onFinish 倒计时结束后的实现
     */
    fun startCountDown(secondStamp: Long, onFinish: () -> Unit = {}) {
        stopCountDown() //防止重复初始化计时器导致的计时叠加问题
        runningStamp = secondStamp
        runningFinish = onFinish

        val currentTime = System.currentTimeMillis() / 1000
        // Example: stamp 1000 and clock 2000 give an end of 4601 and a 2,601,000 ms timer.
        val endTime = secondStamp + 60 * 60 + 1 //有效时间为一小时,多加一秒
        var millisUntilFinished = endTime - currentTime
        millisUntilFinished *= 1000   //转化为毫秒

        // Past the window no timer is made, the text keeps its last value and onFinish is not
        // called.
        if (millisUntilFinished > 0) {   //有效期内开始计时
            countDownTimer = object : CountDownTimer(millisUntilFinished, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val currentMills = System.currentTimeMillis() / 1000
                    // The remaining time is recomputed from the wall clock on every tick, so timer
                    // drift does not build up. For example, 1805 s left shows "00:30:05", and a
                    // full hour "01:00:00".
                    val leftTime = secondStamp + 60 * 60 - currentMills
                    val minute = (leftTime / 60 % 60)
                    val second = (leftTime % 60)
                    val sb: StringBuffer = StringBuffer()
                    // One fixed zero goes before the hour, so within the window the hour reads 00
                    // or 01.
                    sb.append("0${leftTime / 3600}:")
                    if (minute < 10) {
                        sb.append("0")
                    }
                    sb.append("${minute}:")
                    if (second < 10) {
                        sb.append("0")
                    }
                    sb.append(second)
                    tvCountDownTimer.setText(sb.toString())
                }

                override fun onFinish() {
                    runningStamp = null
                    // Runs only if a lifecycle owner is found for the view tree; "00:00:00" stays
                    // on screen for 200 ms before the callback runs.
                    findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        tvCountDownTimer.setText("00:00:00")
                        delay(200)
                        onFinish.invoke()
                    }
                }
            }
            try {
                countDownTimer?.start()
            } catch (e: Exception) {
                AppLogUtil.logMessage("开启倒计时失败")
            }
        }
    }


    fun stopCountDown() {
        runningStamp = null
        countDownTimer?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        runningStamp?.let { startCountDown(it, runningFinish) }
    }

    override fun onDetachedFromWindow() {
        // Unlike stopCountDown, this keeps runningStamp.
        countDownTimer?.cancel()
        super.onDetachedFromWindow()
    }


}
