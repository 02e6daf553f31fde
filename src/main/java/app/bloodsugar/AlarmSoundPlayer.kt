/*
 * Plays a glucose warning sound through one shared MediaPlayer kept in an object-level field, and
 * can raise or restore the alarm stream volume. playWarnSound releases any earlier player, picks a
 * bundled raw resource (or none) from the sound and warn types, turns it into a resource URI or
 * falls back to a device ringtone URI, then prepares the player asynchronously. The prepared
 * callback starts the sound, and the completion and error callbacks release the player. Because
 * playWarnSound begins with releasePlayer, each call builds a fresh MediaPlayer. adjustVolume
 * keeps the pre-boost volume in savedVolume so a later restore call can put it back.
 */
package app.bloodsugar

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import com.calrofen.app.R
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil

/**
 * 报警声播放器
 * 负责播放和管理血糖预警声音
 */
object AlarmSoundPlayer {
    
    /** 当前媒体播放器实例 */
    private var mediaPlayer: MediaPlayer? = null
    
    /** 音量还原 */
    private var savedVolume = 0
    
    /**
     * 播放预警声音
     * @param soundType 声音类型
     * @param warnType 预警类型
     */
    fun playWarnSound(soundType: Int, warnType: Int) {
        // 先释放之前的播放器
        releasePlayer()
        
        // 获取声音资源ID
        val soundResId = getSoundResourceId(soundType, warnType)
        
        // 获取音频URI
        val soundUri = getSoundUri(soundResId)
        
        // 创建并播放
        if (soundUri != null) {
            if (mediaPlayer != null) {
                releasePlayer()
            }
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            // Preparation is asynchronous, so sound starts later in startPlayback, not when this
            // call returns.
            preparePlayer(soundUri)
        }
    }
    
    /**
     * 根据声音类型和预警类型获取资源ID
     * @param soundType 声音类型
     * @param warnType 预警类型
     * @return 声音资源ID
     */
    private fun getSoundResourceId(soundType: Int, warnType: Int): Int {
        // An urgent-low warning always uses this fixed sound, whatever soundType the user picked.
        if (warnType == CommonConstant.warnType.typeUrgentLow) {
            return R.raw.blood_warning_bluetooth_sound1
        }
        // Only 1 to 5 map to bundled sounds; any other value, e.g. 7, yields 0, which getSoundUri
        // treats as "use the device ringtone".
        return when (soundType) {
            1 -> R.raw.sound_shuidi
            2 -> R.raw.sound_xiaoxingxing
            3 -> R.raw.sound_maliao
            4 -> R.raw.sound_shuijing
            5 -> R.raw.sound_bolibei
            else -> 0 // 0表示使用默认铃声
        }
    }
    
    /**
     * 获取音频URI
     * @param soundResId 声音资源ID
     * @return 音频URI，如果使用默认铃声则是默认铃声URI
     */
    private fun getSoundUri(soundResId: Int): Uri? {
        // Starts from the device ringtone and replaces it only when the application is available
        // and soundResId is positive; without an application both are unavailable and null is
        // returned, so playWarnSound plays nothing.
        var soundUri = getDefaultRingtoneUri()
        
        CommonUtil.getApplication()?.let {
            // 如果指定了特殊声音资源且有效，使用该资源
            if (soundResId > 0) {
                soundUri = Uri.parse("android.resource://" + it.packageName + "/" + soundResId)
            }
        }
        
        return soundUri
    }
    
    /**
     * 获取系统默认铃声URI
     * @return 默认铃声URI
     */
    private fun getDefaultRingtoneUri(): Uri? {
        val application = CommonUtil.getApplication()
        // 获取默认通知铃声
        var soundUri: Uri? = null
        if (application != null) {
            // Fallback order is notification, then alarm, then ringtone, then getValidRingtoneUri;
            // the first non-null result wins.
            soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                application.applicationContext,
                RingtoneManager.TYPE_NOTIFICATION
            )
            
            // 如果没有，使用闹钟铃声
            if (soundUri == null) {
                soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                    application.applicationContext,
                    RingtoneManager.TYPE_ALARM
                )
            }
            
            // 如果还没有，使用来电铃声
            if (soundUri == null) {
                soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                    application.applicationContext,
                    RingtoneManager.TYPE_RINGTONE
                )
            }
            
            // 如果还没有，使用系统默认铃声
            if (soundUri == null) {
                soundUri = RingtoneManager.getValidRingtoneUri(application.applicationContext)
            }
        }
        
        return soundUri
    }

    private fun preparePlayer(soundUri: Uri){
        try {
            // Returning here leaves the new MediaPlayer created but unprepared until the next
            // release.
            val application = CommonUtil.getApplication() ?: return
            val context = application.getApplicationContext() ?: return

            // USAGE_ALARM routes playback to the alarm stream, the same stream adjustVolume
            // changes.
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            mediaPlayer?.apply {
                setAudioAttributes(audioAttributes)
                reset()
                setDataSource(context, soundUri)
                prepareAsync()

                setOnPreparedListener { startPlayback(it) }
                setOnCompletionListener { onPlaybackCompleted(it) }
                setOnErrorListener { mp, what, extra -> onPlaybackError(mp, what, extra) }
            }
        } catch (e: Exception) {
            // Failures such as an unreadable URI are only printed; the player is not released
            // until the next play or stop.
            e.printStackTrace()
        }
    }

    /**
     * 播放预警声音
     * @param soundType 声音类型
     * @param warnType 预警类型
     */
    fun playSound(soundType: Int, warnType: Int) {
        playWarnSound(soundType, warnType)
    }
    
    /**
     * 停止播放并释放资源
     */
    fun stopPlayback() {
        releasePlayer()
    }

    /**
     * 准备开始播放
     */
    private fun startPlayback(player: MediaPlayer) {
        // Guards against calling start on a player that is already playing.
        if (!player.isPlaying) {
            player.start()
        }
    }

    /**
     * 播放完成回调
     */
    private fun onPlaybackCompleted(mp: MediaPlayer) {
        AppLogUtil.printMessage("音频播放完成")
        releasePlayer()
    }
    
    /**
     * 播放错误回调
     */
    private fun onPlaybackError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        AppLogUtil.printMessage("音频播放异常")
        releasePlayer()
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }
    
    /**
     * 释放MediaPlayer资源
     */
    private fun releasePlayer() {
        try {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause() // 停止前先暂停
                }
                // stop may throw IllegalStateException in states such as idle; the catch absorbs
                // it and the finally block always releases and nulls the field.
                it.stop()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } finally {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /** 调节音量 恢复音量 true 恢复用户调节的音量 false 增加音量 */
    fun adjustVolume(restore: Boolean = false) {
        // restore=false saves the current alarm volume and sets the maximum; restore=true writes
        // the saved value back and clears it. Example: user at 3 of max 7, boost saves 3 and sets
        // 7, restore sets 3 and resets savedVolume to 0.
        CommonUtil.getApplication()?.let {
            val audioManager = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // 获取最大音量
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            if (!restore) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            }
            // A restore with nothing saved, such as a second restore in a row, changes nothing.
            if (savedVolume == 0 && restore) return
            val newVolume = if (restore) savedVolume else maxVolume
            // Flag 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                newVolume,
                0
            )
            if (restore) savedVolume = 0
        }
    }
}
