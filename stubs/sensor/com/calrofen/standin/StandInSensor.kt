package com.calrofen.standin

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID

/**
 * STAND-IN: not the real sensor. A CGM sensor played through Robolectric's Bluetooth shadows, so
 * that the app's own device code runs end to end in tests. It advertises service 0x000A with its
 * connect code in its name, exposes the notify and write characteristics, answers the MTU request
 * and the notification switch-on, and answers each command frame from the frame itself and from
 * the glucose series it holds. Once notifications are on it pushes a new live reading every
 * interval of main-looper time. Every callback reaches the app later on the main looper, as on a
 * phone; tests drive it by idling the main looper.
 */
class StandInSensor(
    private val app: Application,
    /** The connect code; the advertised name is "CGM-" + sn. */
    val sn: String = "CG2024AB01",
    val mac: String = "C0:11:22:33:44:55",
    /** Readings already taken; index i (from 1) has glucose series[(i - 1) % size] / 100 mmol/L. */
    var indexMax: Int = 0,
    private val series: List<Int> = listOf(550, 560, 575, 590, 610, 630, 640, 650),
    val firmware: String = "v1.1.0.0",
    val intervalSeconds: Int = 180,
) {
    /** Every frame the app wrote, in order. */
    val received = mutableListOf<ByteArray>()

    /** Reply states to use, per command, before the normal 0 (e.g. 2 asks the app to resend). */
    val replyStates = mutableMapOf<Int, ArrayDeque<Int>>()

    /** Commands the sensor leaves unanswered. */
    val silent = mutableSetOf<Int>()

    /** Status byte of a reading, by index (0 when absent). */
    val status = mutableMapOf<Int, Int>()

    /** Epoch seconds of reading 0; readings follow every 180 s, as the app dates them. */
    val startSeconds = System.currentTimeMillis() / 1000 - indexMax * 180L - 60

    private val main = Handler(Looper.getMainLooper())
    private val adapter: BluetoothAdapter =
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val device = adapter.getRemoteDevice(mac)
    private var seq = 0
    private var gatt: BluetoothGatt? = null
    private var notifyChr: BluetoothGattCharacteristic? = null
    private var appCallback: BluetoothGattCallback? = null
    private var notifying = false
    private val live = object : Runnable {
        override fun run() {
            indexMax++
            notify(0x09, null, record(indexMax))
            main.postDelayed(this, intervalSeconds * 1000L)
        }
    }

    init {
        Shadow.extract<ShadowBluetoothAdapter>(adapter).setEnabled(true)
        Shadow.extract<ShadowBluetoothDevice>(device).apply {
            setName("CGM-$sn")
            setGattConnectionInterceptor { connected(it) }
        }
    }

    /** Starts advertising: the result reaches scans started later and those already running. */
    fun advertise() {
        val name = "CGM-$sn".toByteArray()
        val adv = byteArrayOf(2, 1, 6, 3, 3, 0x0A, 0) + byteArrayOf((name.size + 1).toByte(), 9) + name
        val result = ScanResult(device, ScanRecord.parseFromBytes(adv), -50, System.nanoTime())
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        for (scan in scanner.activeScans) {
            if (scan.scanFilters().all { it.matches(result) }) scan.scanCallback()?.onScanResult(1, result)
        }
    }

    /** The sensor drops the link. */
    fun drop() {
        main.removeCallbacks(live)
        gatt?.let { Shadow.extract<ShadowBluetoothGatt>(it).notifyDisconnection(mac) }
    }

    private fun connected(g: BluetoothGatt) {
        gatt = g
        notifying = false
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        service.addCharacteristic(BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        notifyChr = notify
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        appCallback = shadow.gattCallback
        shadow.gattCallback = Tap(shadow.gattCallback, shadow)
        main.post { shadow.notifyConnection(mac) }
    }

    /** Passes each event on to the app later, and answers what the app writes. */
    private inner class Tap(val app: BluetoothGattCallback, val shadow: ShadowBluetoothGatt) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) main.removeCallbacks(live)
            main.post { app.onConnectionStateChange(g, status, newState) }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            main.post { app.onServicesDiscovered(g, status) }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            main.post { app.onMtuChanged(g, mtu, status) }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            main.post {
                notifying = true
                app.onDescriptorWrite(g, d, status)
                main.postDelayed(live, intervalSeconds * 1000L)
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val frame = shadow.latestWrittenBytes.copyOf()
            main.post {
                app.onCharacteristicWrite(g, c, status)
                received += frame
                answer(frame)
            }
        }
    }

    private fun answer(f: ByteArray) {
        val cmd = f[6].toInt() and 0xFF
        if (cmd in silent) return
        val sum = f.copyOfRange(0, f.size - 4).sumOf { it.toInt() and 0xFF } and 0xFFFF
        val sent = u16(f, f.size - 4)
        if (f.size < 14 || u16(f, 0) != 0xEB90 || u16(f, 4) != f.size - 2 || sum != sent) {
            notify(cmd, 1, ByteArray(0))
            return
        }
        val state = replyStates[cmd]?.removeFirstOrNull()
        if (state != null) {
            notify(cmd, state, ByteArray(0))
            return
        }
        val payload = f.copyOfRange(9, f.size - 4)
        val now = System.currentTimeMillis() / 1000
        val data = when (cmd) {
            0xFF -> firmware.toByteArray()
            0x00 -> byteArrayOf(hi(indexMax), lo(indexMax), 0, 0, 0)
            0x03 -> byteArrayOf(hi(intervalSeconds), lo(intervalSeconds))
            0x01 -> time(startSeconds)
            0x02 -> (now - startSeconds).toInt().let { byteArrayOf((it shr 24).toByte(), (it shr 16).toByte(), hi(it), lo(it)) }
            0x04 -> payload.copyOf(14)
            0x05 -> ByteArray(14)
            0x06 -> byteArrayOf(if (String(payload) == sn.substring(6) + sn.substring(0, 6)) 1 else 0)
            0x07 -> {
                val from = maxOf(1, u16(payload, 0))
                (from..indexMax).chunked(BATCH).forEach { batch ->
                    notify(0x08, null, batch.fold(ByteArray(0)) { acc, i -> acc + record(i) })
                }
                byteArrayOf(1)
            }
            else -> ByteArray(0)
        }
        notify(cmd, 0, data)
    }

    /** One record: glucose, index, status, current, temperature (u16 × 100), battery (× 10). */
    fun record(index: Int): ByteArray {
        val g = series[(index - 1) % series.size]
        val r = byteArrayOf(hi(g), lo(g), hi(index), lo(index), (status[index] ?: 0).toByte(), 0x04, 0xD2.toByte(), 0x0E, 0x42, 30)
        return if (recordLength() == 12) r + ByteArray(2) else r + ByteArray(6)
    }

    private fun recordLength() = if (firmware.endsWith("1.1.0.0")) 12 else 16

    /** A frame to the app; state null for 08/09, which carry none. */
    private fun notify(cmd: Int, state: Int?, data: ByteArray) {
        val chr = notifyChr ?: return
        val g = gatt ?: return
        if (!notifying) return
        val head = if (state == null) byteArrayOf(cmd.toByte()) else byteArrayOf(cmd.toByte(), state.toByte(), 0, 0)
        val len = 6 + head.size + data.size + 2
        val body = byteArrayOf(0xEB.toByte(), 0x90.toByte(), hi(seq), lo(seq++), hi(len), lo(len)) + head + data
        val sum = body.sumOf { it.toInt() and 0xFF }
        val frame = body + byteArrayOf(hi(sum), lo(sum), 0x0D, 0x0A)
        main.post {
            chr.value = frame
            appCallback?.onCharacteristicChanged(g, chr, frame)
        }
    }

    private fun time(seconds: Long): ByteArray {
        val t = LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault())
        return byteArrayOf(hi(t.year), lo(t.year), t.monthValue.toByte(), t.dayOfMonth.toByte(),
            t.hour.toByte(), t.minute.toByte(), t.second.toByte(), 0)
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340")
        val NOTIFY: UUID = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340")
        val WRITE: UUID = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val BATCH = 10

        private fun hi(v: Int) = (v shr 8).toByte()
        private fun lo(v: Int) = v.toByte()
        private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF shl 8) or (b[at + 1].toInt() and 0xFF)
    }
}
