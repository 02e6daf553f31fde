/*
 * Checks the sensor protocol that the session follows. The rig tests bind a sensor through SdkRig
 * and inspect the frames it received, the command codes it saw, and the events and binding steps
 * the host reported, covering the frame layout, resends after certain reply states, and the link
 * ending on other states or on silence. The last two tests need no sensor: they parse a record
 * with CgmDeviceSession and pass readings to CgmTrendProcessor.smoothAndTrend.
 */
package cgm.sdk

import app.blebind.SdkRig
import com.calrofen.algorithm.CgmTrendProcessor
import com.calrofen.blehealth.entity.CgmBloodSugar
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceHistoryDataSyncSuccess
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the sensor protocol the session follows. */
@RunWith(RobolectricTestRunner::class)
class CgmProtocolTest {

    /**
     * Turns space-separated hex pairs into bytes; toByte keeps the low eight bits, so values above
     * 7f become negative bytes.
     */
    private fun bytes(hex: String) = hex.split(" ").map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun framesCarryLengthSequenceAndSum() {
        val rig = SdkRig()
        rig.bind()
        // Waits for a second frame, since the firmware query is at index 1.
        rig.waitFor("firmware query") { rig.sensor.received.size >= 2 }
        // the key frame went first, so the firmware query is number 1
        assertArrayEquals(bytes("eb 90 00 01 00 0c ff 00 00 ff 03 86 0d 0a"), rig.sensor.received[1])
    }

    @Test
    fun replyStatesTwoAndThreeResendTheRequest() {
        val rig = SdkRig()
        // The sensor answers command 03 with state 2 and then state 3, then answers normally once
        // the queue is empty.
        rig.sensor.replyStates[0x03] = ArrayDeque(listOf(2, 3))
        rig.bind()
        rig.waitFor("history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
        // Command 03 appears three times: the first request and one resend for each of the two
        // queued states.
        assertEquals(listOf("06", "FF", "00", "03", "03", "03", "01", "04"), rig.commands())
    }

    @Test
    fun otherReplyStatesAndSilenceEndTheLink() {
        val refused = SdkRig()
        // State 5 is not one that triggers a resend, so the host reports a state error and
        // disconnects.
        refused.sensor.replyStates[0x03] = ArrayDeque(listOf(5))
        refused.bind()
        refused.waitFor("state error") { "error:bleNotifyStateError" in refused.events }
        refused.waitFor("disconnect") { "disconnected" in refused.events }

        val silent = SdkRig()
        // Command 00 gets no reply at all.
        silent.sensor.silent += 0x00
        silent.bind()
        silent.waitFor("run-state query") { "00" in silent.commands() }
        // Ten seconds with no reply make the host report a timeout and drop the link.
        silent.elapse(10)
        silent.waitFor("timeout") { "failed:bleNotifyTimeout" in silent.events }
        assertFalse(silent.host.isConnected)
    }

    @Test
    fun recordReadsGlucoseIndexStatusCurrentTemperatureBattery() {
        // A session on its own, with no rig, is enough to parse records.
        val session = CgmDeviceSession()
        session.firmwareVersion = "v1.1.0.0"
        session.activateTimestamp = 1_000
        val live = bytes("eb 90 00 00 00 15 09 02 26 00 15 85 04 d2 0e 42 1e 00 00 03 1a 0d 0a")
        // The record is the 12 bytes from index 7 up to 19 of the frame.
        val s = session.parseRealtimeSugar(live.copyOfRange(7, 19))
        assertEquals(listOf(5.5f, 12.34f, 36.5f, 3.0f), listOf(s.originalBloodSugar, s.current, s.temperature, s.batteryVoltage))
        assertEquals(21, s.timeOffset)
        // createTime is the activation time plus 180 seconds per index: 1000 + 21 × 180 = 4780.
        assertEquals(1_000 + 21 * 180L, s.createTime)
        // status 0x85: low battery, low temperature, a reserved bit; the value stays usable
        val host = app.blebind.BleSdkHost.getInstance()
        // The status raises the temperature warning but does not mark the value invalid.
        assertEquals(listOf(true, false), listOf(host.isTempWarning(s.measurementStatus), host.isInvalidStatus(s.measurementStatus)))
        // the first readings of a sensor are held to 2.2..25 mmol/L
        assertEquals(2.2f, session.parseRealtimeSugar(bytes("00 64 00 03 00 00 00 00 00 00 00 00")).originalBloodSugar)
        // firmware after 1.1.0.0 sends 16-byte records
        session.firmwareVersion = "v2.1.0.0"
        // The same 12 bytes plus 4 zero bytes make a 16-byte record, and the index still reads 21.
        assertEquals(21, session.parseRealtimeSugar(live.copyOfRange(7, 19) + ByteArray(4)).timeOffset)
    }

    @Test
    fun trendFollowsTheSmoothedSlope() {
        // Raw and processed values start equal, so any change in the processed value comes from
        // the smoothing.
        fun reading(index: Int, value: Float) = CgmBloodSugar().apply {
            timeOffset = index; originalBloodSugar = value; processedBloodSugar = value
        }
        // Six flat earlier readings at 5 give the history; the current four hold flat and then
        // climb by 3 per step.
        val recent = (1..6).map { reading(it, 5f) }.toMutableList()
        val current = arrayListOf(reading(7, 5f), reading(8, 5f), reading(9, 8f), reading(10, 11f))
        val result = CgmTrendProcessor.smoothAndTrend(current, recent, 1f, "", 180)
        // The result keeps the current readings in their order, without the earlier history.
        assertEquals(listOf(7, 8, 9, 10), result.map { it.timeOffset })
        assertEquals(listOf(5f, 5f), result.take(2).map { it.processedBloodSugar })
        // The two flat readings get trend 1 and the last one, after the climb, gets 15.
        assertEquals(listOf(1, 1, 15), result.take(2).map { it.trend } + result.last().trend)
    }
}
