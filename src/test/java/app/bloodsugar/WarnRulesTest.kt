/*
 * Feeds readings to AppCommonUtil.checkAndWarn and checkSignalLossWarning and reads what they did
 * from the shadow NotificationManager, the shadow vibrator and the MediaPlayer held by
 * AlarmSoundPlayer. Each test starts with a cached user on device 7, a low limit of 4.0 and a high
 * limit of 10.0 for the whole day in mmol/L, and a default time zone chosen so that local time is
 * near noon; reset restores the zone and clears the cached settings afterwards. The Sounds object
 * gives ShadowMediaPlayer each alarm sound's length so playback can start, and maps the player's
 * data source back to a sound name.
 */
package app.bloodsugar

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.VibratorManager
import android.view.View
import device.bind.BloodSugarWarnDialog
import com.calrofen.app.R
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonConstant.warnAlertType
import com.calrofen.common.util.CommonConstant.warnType
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

/** When a reading warns, how, and when it stays silent. */
@RunWith(RobolectricTestRunner::class)
class WarnRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()
    /**
     * Starts at the current epoch second; each ++ gives the next reading a later, distinct time.
     */
    private var seconds = System.currentTimeMillis() / 1000

    @Before
    fun boundUser() {
        // local time about noon, so quiet hours a few hours either side of now stay within today
        val utcHour = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneOffset.UTC).hour
        // The offset is 12 minus the UTC hour: at 03 UTC it is +9 and at 23 UTC it is −11, so
        // local time lands on 12 and stays within the −18..+18 hours an offset allows.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Unit "0" is mmol/L; the two single-segment tables hold 4.0 and 10.0 from midnight on.
        setUser("0", ranges("00:00" to "4.0"), ranges("00:00" to "10.0"))
        // Must come before any sound plays, or the shadow player has no length for it.
        Sounds.register(app)
    }

    @After
    fun reset() {
        CommonCacheManager.setBloodSugarNotDisturbSwitch(false)
        CommonCacheManager.setBloodSugarWarnUnDisturbTime(0)
        CommonCacheManager.setUserInfo(UserEntity())
        AlarmSoundPlayer.stopPlayback()
        TimeZone.setDefault(zone)
    }

    /**
     * urgent_low_alarm "1" turns the urgent-low warning on; device 7 matches the deviceId of every
     * test reading.
     */
    private fun setUser(unit: String, low: String, high: String) = CommonCacheManager.setUserInfo(UserEntity().apply {
        id = 1; bs_unit = unit; urgent_low_alarm = "1"; alert_low_range = low; alert_high_range = high
        device_info = DeviceEntity().apply { id = 7 }
    })

    /**
     * Each pair is start time to threshold, while AlertRangeEntity takes the threshold first, so
     * ("00:00" to "4.0") becomes one segment of 4.0 from midnight.
     */
    private fun ranges(vararg rows: Pair<String, String>) = Gson().toJson(rows.map { AlertRangeEntity(it.second, it.first) })

    /** "HH:mm" of now plus the given hours, in local time. */
    private fun hm(hours: Int) = SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis() + hours * 3_600_000L))

    /** A live reading taken now (each one a second apart); the text of the warning it posted, or null. */
    private fun warnText(mmol: Float, taken: Long = ++seconds): String? {
        // Cancelling every notification first means a warning found afterwards came from this
        // reading.
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll()
        AppCommonUtil.checkAndWarn(BloodSugarEntity().apply { bloodSugar = mmol; type = 2; deviceId = 7; timeCreate = taken })
        // Idling the main looper runs any work the check posted before the notification is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the text of the notification posted under the warning id; no notification gives
        // null.
        return shadowOf(nm).getNotification(BloodSugarNotifier.NOTIFY_ID_WARN_ALERT)?.extras?.getString(Notification.EXTRA_TEXT)
    }

    @Test
    fun aboveHighBelowLowAndBelowUrgentLowEachWarnWithTheirSound() {
        // The sound number matches the position in Sounds.names: 2 is sound_xiaoxingxing, as 5 is
        // sound_bolibei later.
        CommonCacheManager.setBloodSugarWarnSound(warnType.typeHigh, 2)
        assertEquals("High glucose: 12.0", warnText(12f))
        assertEquals("sound_xiaoxingxing", Sounds.playing())
        assertEquals("Low glucose: 3.5", warnText(3.5f))
        // A reading equal to the 4.0 limit warns too, so the low check includes the limit itself.
        assertEquals("Low glucose: 4.0", warnText(4f))
        assertEquals("Urgent low glucose: 2.8", warnText(2.8f))
        assertEquals("blood_warning_bluetooth_sound1", Sounds.playing())
        // 6.0 lies between the limits and posts nothing.
        assertNull(warnText(6f))
    }

    @Test
    fun inMgPerDlTheTextChangesNotTheLimits() {
        setUser("1", ranges("00:00" to "4.0"), ranges("00:00" to "10.0"))
        // Only the text converts: 12 mmol/L × 18 = 216 mg/dL, while the limits stay in mmol/L.
        assertEquals("High glucose: 216", warnText(12f))
        // 9.9 is below the 10.0 limit, so nothing warns even though it reads 178.2 in mg/dL.
        assertNull(warnText(9.9f))
    }

    @Test
    fun theThresholdOfTheTimeSegmentNowInForceApplies() {
        // Three segments: 13.0 from midnight, 7.0 from an hour ago, 13.0 from an hour ahead; 7.0
        // holds now, so 8.0 warns.
        setUser("0", ranges("00:00" to "4.0"), ranges("00:00" to "13.0", hm(-1) to "7.0", hm(1) to "13.0"))
        assertEquals("High glucose: 8.0", warnText(8f))
        // Here the 7.0 segment only begins in an hour, so 13.0 still holds and 8.0 stays silent.
        setUser("0", ranges("00:00" to "4.0"), ranges("00:00" to "13.0", hm(1) to "7.0"))
        assertNull(warnText(8f))
    }

    @Test
    fun quietHoursSilenceWarningsInsideTheirWindowAlsoAcrossMidnight() {
        // Quiet hours apply only while this switch is on; reset turns it off again.
        CommonCacheManager.setBloodSugarNotDisturbSwitch(true)
        val windows = mapOf(
            (hm(-1) to hm(1)) to true,   // today
            (hm(1) to hm(2)) to false,   // later today
            (hm(-1) to hm(-2)) to true,  // began today, ends tomorrow
            (hm(2) to hm(1)) to true,    // began yesterday, ends today (after midnight)
            (hm(1) to hm(-1)) to false,  // across midnight, but not now
        )
        // With local time near 12:00, the windows read 11:00–13:00, 13:00–14:00, 11:00–10:00,
        // 14:00–13:00 and 13:00–11:00; a 12.0 reading posts nothing exactly when now falls inside.
        for ((window, quiet) in windows) {
            CommonCacheManager.setBloodSugarNotDisturbTimeStart(window.first)
            CommonCacheManager.setBloodSugarNotDisturbTimeEnd(window.second)
            assertEquals("quiet $window", quiet, warnText(12f) == null)
        }
    }

    @Test
    fun aSavedReadingWarnsAndTheWarningDialogSnoozesTheNext() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        CommonCacheManager.setBloodSugarWarnSound(warnType.typeHigh, 5)
        // The repository saves the reading and then warns, partly off the main thread, so the
        // checks below wait for it.
        BloodSugarRepository.instance.saveBloodSugarList(mutableListOf(
            BloodSugarEntity().apply { bloodSugar = 12f; type = 2; deviceId = 7; userId = 1; packageNumber = 1; timeCreate = ++seconds }))
        // Polls for up to 100 × 20 ms, about two seconds, idling the main looper between tries.
        for (i in 0 until 100) {
            if (Sounds.playing() != null) break // the warning's last step, on the repository's thread
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("High glucose: 12.0",
            shadowOf(nm).getNotification(BloodSugarNotifier.NOTIFY_ID_WARN_ALERT)?.extras?.getString(Notification.EXTRA_TEXT))
        assertEquals("sound_bolibei", Sounds.playing())
        // The repository also broadcasts the action that asks for the warning dialog.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == CommonConstant.actiton.showBloodSugarWarnDialog })

        val dialog = BloodSugarWarnDialog(Robolectric.setupActivity(Activity::class.java)).apply { show() }
        // This choice snoozes warnings, so the next reading taken one second later posts nothing.
        dialog.findViewById<View>(com.calrofen.app.R.id.tvTimeSelect1).performClick()
        assertNull(warnText(12f))
        // A reading taken 16 minutes later warns again, so the snooze has ended by then.
        assertEquals("High glucose: 12.0", warnText(12f, taken = seconds + 16 * 60))
    }

    @Test
    fun signalLossAlarmUsesTheSignalLossAlertType() {
        // The newest reading for device 7 is 20 minutes old, so the signal counts as lost.
        CommonCacheManager.setBloodSugarNew(BloodSugarEntity().apply { deviceId = 7; timeCreate = seconds - 20 * 60 })
        CommonCacheManager.setBloodSugarWarnAlertType(warnType.typeSignalLoss, warnAlertType.typeVibration)
        // With vibration chosen for signal loss, the check posts its notification and starts the
        // default vibrator.
        AppCommonUtil.checkSignalLossWarning()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(nm).getNotification(BloodSugarNotifier.NOTIFY_ID_SIGNAL_LOSS) != null)
        assertTrue(shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator).isVibrating)
    }
}

/** The placeholder alarm sounds, known to the shadow player by their WAV length. */
object Sounds {
    /**
     * The order matters: the sound number saved for a warning type matches a position in this
     * list.
     */
    private val names = listOf("blood_warning_bluetooth_sound1", "sound_shuidi", "sound_xiaoxingxing",
        "sound_maliao", "sound_shuijing", "sound_bolibei")

    /**
     * Builds the android.resource URI from the raw resource id found by name; playing() compares
     * the player's source against this.
     */
    private fun source(context: Context, name: String) =
        DataSource.toDataSource(context, Uri.parse("android.resource://${context.packageName}/" + R.raw::class.java.getField(name).getInt(null)))

    fun register(context: Context) = names.forEach { name ->
        val wav = context.resources.openRawResource(R.raw::class.java.getField(name).getInt(null)).readBytes()
        // A WAV header keeps the sample rate little-endian from byte 24; the low two bytes are
        // read here.
        val rate = (wav[24].toInt() and 0xff) or ((wav[25].toInt() and 0xff) shl 8)
        check(String(wav, 0, 4) == "RIFF" && String(wav, 8, 4) == "WAVE") { "$name is not a WAV" }
        // The length in ms is the bytes after the 44-byte header times 1000 over the rate: 16044
        // bytes at 8000 Hz give 2000 ms.
        ShadowMediaPlayer.addMediaInfo(source(context, name), ShadowMediaPlayer.MediaInfo((wav.size - 44) * 1000 / rate, 0))
    }

    /** The sound AlarmSoundPlayer is playing now, or null. */
    fun playing(): String? {
        // AlarmSoundPlayer keeps its player in a private field; no player means nothing is
        // playing.
        val player = AlarmSoundPlayer::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
            .get(AlarmSoundPlayer) as android.media.MediaPlayer? ?: return null
        val shadow = shadowOf(player)
        // A prepared, paused or stopped player does not count as playing.
        if (shadow.state != ShadowMediaPlayer.State.STARTED) return null
        // first() throws if the source matches no registered sound.
        return names.first { source(RuntimeEnvironment.getApplication(), it) == shadow.dataSource }
    }
}
