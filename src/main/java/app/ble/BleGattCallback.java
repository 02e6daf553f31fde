/*
 * Turns Android GATT callbacks into updates on the manager's per-address DeviceConnection records
 * and into calls on the listeners those records hold. Each callback looks up manager.connections
 * by the device address, so events for an address with no entry reach no listener. A successful
 * connect starts service discovery, and a successful discovery reports onConnected. A successful
 * MTU change enables notifications, and a successful descriptor write activates the CGM session.
 * An acknowledged characteristic write arms a 10-second response timer on the command channel, and
 * the matching notification cancels it and passes the bytes to the session.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.blebind.BleSdkHost;
import blecallback.NotifyCallback;
import blecallback.WriteCallback;
import cgm.sdk.BleCommandChannel;
import cgm.sdk.CgmDeviceSession;
import cgm.sdk.DeviceConnectListener;
import cgm.sdk.MtuErrorCallback;
import cgm.sdk.NotifyErrorCallback;
import cgm.sdk.WriteErrorCallback;

/**
 * Keeps no per-device state of its own: every callback reads and writes manager.connections by
 * address, so the manager owns the connection records this class mutates.
 */
public final class BleGattCallback extends BluetoothGattCallback {
    public final BleManager manager;

    public BleGattCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String log;
        super.onConnectionStateChange(gatt, status, newState);
        // The address is the key for every lookup below. Removing it on error means later
        // callbacks for this gatt find no entry and notify nobody.
        String mac = gatt.getDevice().getAddress();
        DeviceConnection device_connection = this.manager.connections.get(mac);
        // Any non-zero GATT status ends the connection whatever newState is. The listener gets
        // onDisconnected for a timeout or peer disconnect in state 4 and onFailure otherwise, the
        // gatt is disconnected and closed, and the entry is removed.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            String reason;
            // Reason text is chosen by status: 8 and 19 get disconnect messages and 133 gets a
            // range/busy hint. Any other code is included in a generic message, so status 62
            // yields the generic text ending in 62.
            if (status == 8) {
                reason = "连接断开: 连接超时";
            } else if (status == 19) {
                reason = "连接断开: 设备端断开连接";
            } else if (status == 133) {
                reason = "连接失败(133): 设备可能不在范围内或已连接其他设备";
            } else {
                reason = "连接失败，错误码: " + status;
            }
            log = "连接错误: " + reason;
            BleSdkHost.instance().log(log);
            if (device_connection != null) {
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    if ((status == 8 || status == 19) && device_connection.state == 4) {
                        connect_callback.onDisconnected();
                    } else {
                        connect_callback.onFailure(reason);
                    }
                }
            }
            // Disconnect is called before close. An exception from either is only printed, so the
            // entry removal below still runs.
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.manager.connections.remove(mac);
            return;
        }
        // Other states, such as connecting, are ignored.
        if (newState != BluetoothProfile.STATE_DISCONNECTED) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && device_connection != null) {
                device_connection.state = 3;
                log = "设备连接成功: " + mac;
                BleSdkHost.instance().log(log);
                // Discovery starts only when BLUETOOTH_CONNECT is granted. Without it the method
                // returns with state 3 set and no listener call. If discoverServices returns
                // false, the listener gets onFailure while the entry stays in the map.
                boolean hasConnectPermission = this.manager.hasPermission("android.permission.BLUETOOTH_CONNECT");
                if (!hasConnectPermission || gatt.discoverServices()) {
                    return;
                }
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    connect_callback.onFailure("开始服务发现失败");
                    return;
                }
                return;
            }
            if (device_connection != null) {
                device_connection.state = 1;
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    connect_callback.onFailure("连接失败，状态码: " + status);
                }
                BleManager bleManager = this.manager;
                if (!bleManager.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
                    DeviceConnection connection = bleManager.connections.get(mac);
                    if (connection != null) {
                        BluetoothGatt stored_gatt = connection.gatt;
                        if (stored_gatt != null) {
                            stored_gatt.close();
                        }
                    }
                    bleManager.connections.remove(mac);
                    return;
                }
                return;
            }
            return;
        }
        // A disconnect with a success status lands here; the non-zero status case has already
        // returned above.
        log = "设备断开连接: " + mac + ", 状态码: " + status;
        BleSdkHost.instance().log(log);
        // The listener outcome depends on the recorded state: only state 4 gives onDisconnected,
        // while state 2 and every other state give onFailure with different reasons. The entry is
        // then reset to state 1.
        if (device_connection != null) {
            if (device_connection.state == 2) {
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    connect_callback.onFailure("连接过程中断开");
                }
            } else if (device_connection.state == 4) {
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    connect_callback.onDisconnected();
                }
            } else {
                DeviceConnectListener connect_callback = device_connection.connectCallback;
                if (connect_callback != null) {
                    connect_callback.onFailure("意外断开连接");
                }
            }
            device_connection.state = 1;
        }
        // With BLUETOOTH_CONNECT, the callback's own gatt is closed and the entry stays in the map
        // at state 1. Without it, the gatt stored on the entry is closed instead and the entry is
        // removed.
        if (this.manager.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
            gatt.close();
        }
        BleManager bleManager = this.manager;
        if (!bleManager.hasPermission("android.permission.BLUETOOTH_CONNECT")) {
            DeviceConnection connection = bleManager.connections.get(mac);
            if (connection != null) {
                BluetoothGatt stored_gatt = connection.gatt;
                if (stored_gatt != null) {
                    stored_gatt.close();
                }
            }
            bleManager.connections.remove(mac);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        String mac = gatt.getDevice().getAddress();
        DeviceConnection device_connection = this.manager.connections.get(mac);
        // On success the listener hears onConnected. On failure it hears onFailure and the manager
        // disconnects the device.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            StringBuilder sb = new StringBuilder();
            sb.append("服务发现成功: ").append(mac).append(", 发现 ");
            sb.append(gatt.getServices().size()).append(" 个服务");
            String log = sb.toString();
            BleSdkHost.instance().log(log);
            // The listener hears onConnected only after services are known, not at the link-level
            // connect, so commands issued from that callback can find their characteristics.
            if (device_connection != null) {
                gatt.getServices();
                DeviceConnectListener connectCallback = device_connection.connectCallback;
                if (connectCallback != null) {
                    connectCallback.onConnected();
                    return;
                }
                return;
            }
            return;
        }
        String log = "服务发现失败: " + mac + ", 状态码: " + status;
        BleSdkHost.instance().log(log);
        if (device_connection != null) {
            DeviceConnectListener connect_callback = device_connection.connectCallback;
            if (connect_callback != null) {
                connect_callback.onFailure("服务发现失败: " + status);
            }
        }
        // Cleanup on failure goes through manager.disconnect rather than closing the gatt here, so
        // the manager's own bookkeeping for the address is applied.
        this.manager.disconnect(mac);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        String mac = gatt.getDevice().getAddress();
        DeviceConnection device_connection = this.manager.connections.get(mac);
        // The MTU result is handled only when an mtuCallback is stored, and otherwise it is
        // dropped. On success that callback is not called. Binding moves on instead: the step
        // becomes DeviceEnableServiceIng and the singleton BleManager enables notifications for
        // the channel's address. It does so with a NotifyErrorCallback wrapping the same channel,
        // which onDescriptorWrite later finds in notifyCallbacks.
        if (device_connection != null) {
            MtuErrorCallback mtu_callback = device_connection.mtuCallback;
            if (mtu_callback != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BleSdkHost.instance().log("设置MTU字节长度成功");
                    BleCommandChannel ble_command_channel = mtu_callback.device;
                    BleSdkHost.instance().log("开始启动设备的通知");
                    BleSdkHost.instance().setBindingStep(DeviceBindingStep.DeviceEnableServiceIng);
                    BleManager bleManager = BleManager.getInstance();
                    String address = ble_command_channel.mac;
                    bleManager.enableNotify(address, new NotifyErrorCallback(ble_command_channel));
                    return;
                }
                mtu_callback.onFailure("MTU change failed: " + status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        String mac = gatt.getDevice().getAddress();
        StringBuilder sb = new StringBuilder();
        // The lookup key is the service UUID string followed directly by the characteristic UUID
        // string, with no separator. The write, read and change callbacks build the same form, so
        // every per-characteristic map must be keyed this way.
        sb.append(descriptor.getCharacteristic().getService().getUuid().toString());
        sb.append(descriptor.getCharacteristic().getUuid().toString());
        String char_uuid = sb.toString();
        DeviceConnection device_connection = this.manager.connections.get(mac);
        if (device_connection != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleSdkHost.instance().log("通知/指示设置成功");
                // Entries of notifyCallbacks are cast to NotifyErrorCallback here and in the other
                // callbacks, so any other NotifyCallback type registered there throws
                // ClassCastException.
                NotifyCallback notify_callback = device_connection.notifyCallbacks.get(char_uuid);
                if (notify_callback != null) {
                    NotifyErrorCallback notify_error_callback = (NotifyErrorCallback) notify_callback;
                    BleSdkHost.instance().log("设备通知启动成功");
                    BleSdkHost.instance().clearStatus();
                    BleSdkHost.instance().setBindingStep(DeviceBindingStep.DeviceEnableServiceSuccess);
                    // A successful descriptor write finishes binding. Status is cleared, the step
                    // is set to success, and the session is activated with the device held by the
                    // callback's command channel.
                    CgmDeviceSession.getInstance().activate(notify_error_callback.device.device);
                }
                // entries of this map cannot be dispatched
                if (device_connection.indicateCallbacks.get(char_uuid) != null) {
                    throw new ClassCastException();
                }
                return;
            }
            // The same message that is logged is passed to the notify callback's onFailure, so the
            // caller sees the numeric status.
            String error = "通知/指示设置失败，状态码: " + status;
            BleSdkHost.instance().log(error);
            NotifyCallback notify_callback = device_connection.notifyCallbacks.get(char_uuid);
            if (notify_callback != null) {
                ((NotifyErrorCallback) notify_callback).onFailure(error);
            }
            // entries of this map cannot be dispatched
            if (device_connection.indicateCallbacks.get(char_uuid) != null) {
                throw new ClassCastException();
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        String mac = gatt.getDevice().getAddress();
        StringBuilder sb = new StringBuilder();
        sb.append(characteristic.getService().getUuid().toString());
        sb.append(characteristic.getUuid().toString());
        String char_uuid = sb.toString();
        DeviceConnection device_connection = this.manager.connections.get(mac);
        if (device_connection != null) {
            NotifyCallback notify_callback = device_connection.notifyCallbacks.get(char_uuid);
            if (notify_callback != null) {
                // The value is read from the characteristic at callback time rather than passed in
                // as a parameter.
                byte[] data = characteristic.getValue();
                BleCommandChannel ble_command_channel = ((NotifyErrorCallback) notify_callback).device;
                // Any notification on a registered characteristic first cancels the channel's
                // pending timeoutTask, which is the task onCharacteristicWrite posts with a 10000
                // ms delay. After that the raw bytes go to the session singleton.
                ble_command_channel.handler.removeCallbacks(ble_command_channel.timeoutTask);
                CgmDeviceSession.getInstance().handleResponse(data);
            }
            // entries of this map cannot be dispatched
            if (device_connection.indicateCallbacks.get(char_uuid) != null) {
                throw new ClassCastException();
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Failed writes are not handled here. No listener is called, and any manager timeout for
        // the key stays scheduled and can still fire.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String mac = gatt.getDevice().getAddress();
            StringBuilder sb = new StringBuilder();
            sb.append(characteristic.getService().getUuid().toString());
            sb.append(characteristic.getUuid().toString());
            String char_uuid = sb.toString();
            DeviceConnection device_connection = this.manager.connections.get(mac);
            if (device_connection != null) {
                WriteCallback write_callback = device_connection.writeCallbacks.get(char_uuid);
                if (write_callback != null) {
                    WriteErrorCallback write_error_callback = (WriteErrorCallback) write_callback;
                    BleSdkHost.instance().log("数据写入成功");
                    BleCommandChannel ble_command_channel = write_error_callback.request.device;
                    // The response timer starts only once the write is acknowledged. If no
                    // notification cancels it within 10000 ms, the channel's timeoutTask runs.
                    ble_command_channel.handler.postDelayed(ble_command_channel.timeoutTask, 10000L);
                }
                BleManager bleManager = this.manager;
                // The manager's write timeout is keyed by KeyUtil.key(mac, char_uuid). An
                // acknowledged write cancels it and drops it from the map, so it cannot fire later
                // for this write.
                String key = KeyUtil.key(mac, char_uuid);
                Runnable task = bleManager.timeouts.get(key);
                if (task != null) {
                    bleManager.handler.removeCallbacks(task);
                    bleManager.timeouts.remove(key);
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Only successful reads are looked at, and no read value is passed on from here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String mac = gatt.getDevice().getAddress();
            StringBuilder sb = new StringBuilder();
            sb.append(characteristic.getService().getUuid().toString());
            sb.append(characteristic.getUuid().toString());
            String char_uuid = sb.toString();
            DeviceConnection device_connection = this.manager.connections.get(mac);
            if (device_connection != null) {
                // entries of this map cannot be dispatched
                if (device_connection.readCallbacks.get(char_uuid) != null) {
                    throw new ClassCastException();
                }
            }
        }
    }
}
