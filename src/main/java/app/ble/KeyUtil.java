package app.ble;

/**
 * Key of a pending write in BleManager.timeouts: device address followed by service and
 * characteristic UUIDs. Both names give the same key, so a write's timer can be found again.
 */
final class KeyUtil {
    private KeyUtil() {
    }

    static String buildKey(String deviceId, String characteristicKey) {
        return key(deviceId, characteristicKey);
    }

    static String key(String deviceId, String characteristicKey) {
        return deviceId + characteristicKey;
    }
}
