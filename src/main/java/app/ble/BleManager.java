/*
 * Singleton that drives Bluetooth LE on Android: it scans with a service-UUID filter, opens GATT
 * connections, raises the MTU, enables notifications on one fixed characteristic and writes to
 * another. init must run first, because it supplies the context and adapter that every permission
 * check and operation depends on. Each device gets a DeviceConnection in connections, keyed by its
 * address string. The MTU, notify and write requests store their callbacks there before issuing
 * the GATT call, and checkConnected must pass first. Writes also post a 10-second timeout on the
 * main-thread handler.
 */
package app.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.blebind.BleSdkHost;
import app.blebind.ScanCallbackRelay;

import cgm.sdk.DeviceConnectListener;
import cgm.sdk.MtuErrorCallback;
import cgm.sdk.NotifyErrorCallback;
import cgm.sdk.WriteErrorCallback;

import androidx.core.content.ContextCompat;
import blecallback.FailureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public final class BleManager {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully constructed manager
     * published by another thread.
     */
    public static volatile BleManager instance;
    public static final ReentrantLock lock = new ReentrantLock();

    public ScanCallbackRelay callback;
    public Context context;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner scanner;
    /**
     * One entry per address passed to connect; disconnect only changes an entry's state and does
     * not remove it.
     */
    public final HashMap<String, DeviceConnection> connections = new HashMap<>();
    /**
     * Pending write-timeout tasks, keyed by the string KeyUtil.buildKey returns.
     */
    public final HashMap<String, Runnable> timeouts = new HashMap<>();
    public final HashMap<String, Long> scanResults = new HashMap<>();
    /**
     * Bound to the main looper, so timeout tasks run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One scan callback object is shared by every scan, so stopScan can stop a scan by passing the
     * same instance that startScan registered.
     */
    public final BleScanCallback scanCallback = new BleScanCallback(this);
    public final BleGattCallback gattCallback = new BleGattCallback(this);

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two managers.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            lock.lock();
            try {
                if (instance == null) {
                    instance = new BleManager();
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, which lives as long as the process. The adapter is looked up
     * only while unset, but the scanner is refreshed on every call and is null when there is no
     * adapter.
     */
    public final void init(Application application) {
        this.context = application.getApplicationContext();
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        BluetoothAdapter adapter = this.bluetoothAdapter;
        this.scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    public final void startScan(ScanCallbackRelay callback) {
        ArrayList customUUIDs = new ArrayList();
        this.callback = callback;
        // Old results are cleared and any running scan is stopped before a new one starts.
        this.scanResults.clear();

        stopScan();

        // Filters on the advertised service UUID. A UUID string that fails to parse is logged and
        // left out of the list.
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter filter;

        if (!customUUIDs.isEmpty()) {
            Iterator iterator = customUUIDs.iterator();
            while (iterator.hasNext()) {
                String uuidStr = (String) iterator.next();
                try {
                    filter = new ScanFilter.Builder()
                            .setServiceUuid(new ParcelUuid(UUID.fromString(uuidStr)))
                            .build();
                    scanFilters.add(filter);
                } catch (IllegalArgumentException e) {
                    BleSdkHost.getInstance().log("自定义UUID格式错误：" + uuidStr + "，错误信息：" + e.getMessage());
                }
            }
        } else {
            try {
                filter = new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(UUID.fromString("0000000a-0000-1000-8000-00805f9b34fb")))
                        .build();
                scanFilters.add(filter);
            } catch (IllegalArgumentException e) {
                BleSdkHost.getInstance().log("默认UUID格式错误：" + e.getMessage());
            }
        }

        // A missing adapter or scanner is only logged; the scan listener is told nothing in these
        // two cases.
        BluetoothAdapter adapter = this.bluetoothAdapter;
        if (adapter == null) {
            BleSdkHost.getInstance().log("bluetoothAdapter null，无法开启蓝牙扫描");
            return;
        }

        // Fetched again because getBluetoothLeScanner returns null while Bluetooth is off, which
        // may have been the case when init ran.
        this.scanner = adapter.getBluetoothLeScanner();

        if (this.scanner == null) {
            BleSdkHost.getInstance().log("bluetoothLeScanner null，无法开启蓝牙扫描");
            return;
        }

        // Low-latency mode scans at the highest duty cycle, trading battery use for faster
        // discovery.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        // The scanner and adapter tests repeat earlier checks, so this reports -1 mainly for a
        // missing BLUETOOTH_SCAN grant or a disabled adapter.
        if (!this.hasPermission("android.permission.BLUETOOTH_SCAN") || this.scanner == null ||
                this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            callback.onScanError(-1, "蓝牙权限未授权无法进行扫描");
            return;
        }

        scanner.startScan(scanFilters, settings, scanCallback);
    }


    /**
     * Posts a task that fires after 10 000 ms and records it in timeouts under the same key.
     * writeCharacteristic passes the service and characteristic UUIDs joined together as the
     * second argument.
     */
    public final void startTimeout(String deviceId, String characteristicUUID, WriteErrorCallback errorCallback) {
        String operationKey = KeyUtil.buildKey(deviceId, characteristicUUID);

        final ResponseTimeoutTask timeoutTask = new ResponseTimeoutTask(this, errorCallback, operationKey);
        this.timeouts.put(operationKey, timeoutTask);
        this.handler.postDelayed(timeoutTask, 10000L);
    }

    /**
     * Passing empty UUID strings makes checkConnected skip the service lookup. The size is clamped
     * to the range 23..300: min(300, 517) = 300, then max(23, 300) = 300 is what gets requested.
     */
    public final void requestMtu(String deviceId, final MtuErrorCallback callback) {
        if (!this.checkConnected(deviceId, callback, "", "")) {
            return;
        }

        int originMtu = 517;
        int finalMtu = Math.max(23, Math.min(300, originMtu));

        DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
        if (connection != null) {
            // A later requestMtu on the same device overwrites this callback.
            connection.mtuCallback = callback;
        }

        try {
            BluetoothGatt gatt = connection != null ? connection.gatt : null;
            if (gatt != null && this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
                gatt.requestMtu(finalMtu);
            }
        } catch (SecurityException e) {
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            callback.onFailure("Bluetooth MTU permission denied: " + message);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            callback.onFailure("Failed to request MTU: " + message);
        }
    }

    /**
     * The steps run in order: the permission check, then checkConnected confirms the service and
     * characteristic, then the callback is stored under serviceUUID + characteristicUUID
     * concatenated, and only then are the local subscription and the descriptor write made.
     */
    public final void enableNotify(String deviceId, NotifyErrorCallback callback) {
        if (!this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
            callback.onFailure("permission no found");
            return;
        }

        String serviceUUID = "8653000a-43e6-47b7-9cb0-5fc21d4ae340";
        String characteristicUUID = "8653000b-43e6-47b7-9cb0-5fc21d4ae340";

        if (this.checkConnected(deviceId, callback, serviceUUID, characteristicUUID)) {
            DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
            if (connection != null) {
                String operationKey = serviceUUID + characteristicUUID;
                connection.notifyCallbacks.put(operationKey, callback);
            }
            try {
                UUID serviceUuid = UUID.fromString(serviceUUID);
                UUID characteristicUuid = UUID.fromString(characteristicUUID);
                UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

                BluetoothGatt gatt = connection != null ? connection.gatt : null;
                // checkConnected has already confirmed the gatt, service and characteristic, so
                // these returns report nothing to the callback.
                if (gatt == null) return;

                BluetoothGattService service = gatt.getService(serviceUuid);
                if (service == null) return;

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null) return;

                int properties = characteristic.getProperties();
                // Either notify or indicate passes. The descriptor gets the notification value when
                // notify is supported, otherwise the indication value.
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                    callback.onFailure("Characteristic does not support notify operation");
                    return;
                }

                // This enables delivery on the phone side only; the remote device starts sending
                // once its CCCD is written below.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(cccdUuid);
                if (cccd == null) {
                    callback.onFailure("Descriptor not found");
                    return;
                }

                byte[] value = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                // API 33 added writeDescriptor with the value as an argument; older versions set
                // the value on the descriptor object and then write it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(cccd, value);
                } else {
                    cccd.setValue(value);
                    gatt.writeDescriptor(cccd);
                }
            } catch (IllegalArgumentException e) {
                callback.onFailure("Invalid UUID format: " + e.getMessage());
            }
        }
    }

    /**
     * Replaces any existing connection for deviceId: the old gatt is disconnected and closed and
     * its entry removed, so the map holds at most one gatt per address. isSync is passed as
     * connectGatt's autoConnect flag, and the LE transport is forced.
     */
    public final void connect(String deviceId, boolean isSync, DeviceConnectListener callback) {
        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            callback.onFailure("蓝牙未开启");
            return;
        }
        if (!this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
            callback.onFailure("缺少BLUETOOTH_CONNECT权限");
            return;
        }

        DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
        if (connection != null && connection.gatt != null) {
            try {
                connection.gatt.disconnect();
                connection.gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.connections.remove(deviceId);
        }

        try {
            BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(deviceId);
            if (device == null) {
                callback.onFailure("无法获取设备对象");
                return;
            }
            BluetoothGatt gatt = device.connectGatt(this.context, isSync, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                callback.onFailure("GATT连接创建失败");
                return;
            }

            // High priority shortens the connection interval, giving faster transfers at higher
            // power use.
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

            DeviceConnection newConnection = new DeviceConnection();
            // Starts as connecting (2). checkConnected refuses the device until its state is 3.
            newConnection.state = 2;
            newConnection.gatt = gatt;
            newConnection.connectCallback = callback;
            this.connections.put(deviceId, newConnection);
        } catch (Exception e) {
            callback.onFailure("连接异常: " + e.getMessage());
        }
    }

    /**
     * Writes to a fixed characteristic of the same service that enableNotify uses. The callback is
     * stored before the write. The timeout starts only after the write call returns without
     * throwing, so the silent early returns and every caught exception skip it.
     */
    public final void writeCharacteristic(String deviceId, byte[] data, WriteErrorCallback callback) {
        try {
            String serviceUUID = "8653000a-43e6-47b7-9cb0-5fc21d4ae340";
            String characteristicUUID = "8653000c-43e6-47b7-9cb0-5fc21d4ae340";

            if (!this.checkConnected(deviceId, callback, serviceUUID, characteristicUUID)) {
                return;
            }

            DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
            if (connection != null) {
                String key = serviceUUID + characteristicUUID;
                connection.writeCallbacks.put(key, callback);
            }

            UUID serviceUuid = UUID.fromString(serviceUUID);
            UUID characteristicUuid = UUID.fromString(characteristicUUID);

            BluetoothGatt gatt = connection != null ? connection.gatt : null;
            if (gatt == null) {
                return;
            }

            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service == null) {
                return;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                return;
            }

            int properties = characteristic.getProperties();

            // Passes if the characteristic advertises plain write, write without response or
            // signed write.
            int whiteTypeMask = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
            if ((properties & whiteTypeMask) == 0) {
                callback.onFailure("Characteristic does not support write operation");
                return;
            }

            // From API 33 the data and write type go into the call; older versions stage them on
            // the characteristic object first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                characteristic.setValue(data);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(characteristic);
            }
            startTimeout(deviceId, serviceUUID + characteristicUUID, callback);
        } catch (SecurityException e) {
            String errorMsg = "Permission denied: " + (e.getMessage() != null ? e.getMessage() : "");
            callback.onFailure(errorMsg);
        } catch (IllegalArgumentException e) {
            String errorMsg = "Invalid UUID format: " + e.getMessage();
            callback.onFailure(errorMsg);
        } catch (Exception e) {
            String errorMsg = "Write failed: " + (e.getMessage() != null ? e.getMessage() : "");
            callback.onFailure(errorMsg);
        }
    }

    /**
     * False until init has run, because context is still null. BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT exist from Android 12 on; below it they count as granted.
     */
    public final boolean hasPermission(String permission) {
        return context != null && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S && permission.startsWith("android.permission.BLUETOOTH_")
                || ContextCompat.checkSelfPermission(this.context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stops at the first failed check and reports exactly one message. The checks are: known
     * device, state 3, non-null gatt, then the service and characteristic exist, but only when
     * both UUID strings are non-empty. For example, requestMtu passes two empty strings, so a
     * connected device with a gatt returns true without any lookup.
     */
    public final boolean checkConnected(String deviceId, FailureCallback callback, String serviceUUID, String characteristicUUID) {
        if (!this.connections.containsKey(deviceId)) {
            callback.onFailure("device no found");
            return false;
        }

        DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
        if (connection.state != 3) {
            callback.onFailure("Bluetooth device not connected");
            return false;
        }

        if (connection.gatt == null) {
            callback.onFailure("The gatt of the device is invalid");
            return false;
        }

        if (!serviceUUID.isEmpty() && !characteristicUUID.isEmpty()) {
            try {
                UUID serviceUuid = UUID.fromString(serviceUUID);
                UUID characteristicUuid = UUID.fromString(characteristicUUID);

                BluetoothGattService service = connection.gatt.getService(serviceUuid);
                if (service == null) {
                    callback.onFailure("service not found");
                    return false;
                }

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    callback.onFailure("characteristicUUID not found，serviceUUID：" + serviceUUID);
                    return false;
                }

                return true;
            } catch (IllegalArgumentException e) {
                String errorMsg = "Invalid UUID format: " + e.getMessage();
                callback.onFailure(errorMsg);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Stops the scan only under the same conditions startScan requires. The log line is written
     * either way, including when startScan makes its own call here.
     */
    public final void stopScan() {
        if (hasPermission("android.permission.BLUETOOTH_SCAN") && scanner != null &&
                bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        BleSdkHost.getInstance().log("停止蓝牙扫描");
    }

    /**
     * Moves a connecting (2) or connected (3) device to disconnecting (4) and asks its gatt to
     * disconnect without closing it. Unknown devices and other states are ignored. Without
     * BLUETOOTH_CONNECT only the state changes.
     */
    public final void disconnect(String deviceId) {
        DeviceConnection connection = (DeviceConnection) this.connections.get(deviceId);
        if (connection != null) {
            int state = connection.state;
            if (state == 3 || state == 2) {
                connection.state = 4;
                if (this.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
                    BluetoothGatt gatt = connection.gatt;
                    if (gatt != null) {
                        gatt.disconnect();
                    }
                }
            }
        }
    }
}
