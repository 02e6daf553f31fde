/*
 * Per-device record that BleManager keeps in its connections map: the GATT handle, a numeric
 * state, and callbacks keyed by service UUID and characteristic UUID concatenated.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;

import blecallback.NotifyCallback;
import blecallback.WriteCallback;

import cgm.sdk.DeviceConnectListener;
import cgm.sdk.MtuErrorCallback;

public final class DeviceConnection {
    // 2: connecting, 3: connected, 4: disconnecting
    public int state;
    /**
     * Set by connect right after connectGatt returns, and closed and replaced when connect is
     * called again for the same device.
     */
    public BluetoothGatt gatt;
    public final HashMap<String, NotifyCallback> notifyCallbacks = new HashMap<>();
    public final HashMap<String, Object> readCallbacks = new HashMap<>();
    public final HashMap<String, WriteCallback> writeCallbacks = new HashMap<>();
    public final HashMap<String, Object> indicateCallbacks = new HashMap<>();
    public DeviceConnectListener connectCallback;
    public MtuErrorCallback mtuCallback;
}
