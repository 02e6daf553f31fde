/*
 * Keeps the SDK's token, device serial number and device configuration in a private
 * SharedPreferences file, each mirrored in a volatile field so readers get the latest value
 * without touching storage. The writers and getDeviceConfig are synchronized on the instance, the
 * same monitor CgmApi locks when it loads the token. getInstance throws a RuntimeException until
 * the static instance has been set.
 */
package cgm.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.calrofen.blehealth.entity.CgmDeviceConfigInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SpUtils {

    public static volatile SpUtils instance;
    public final SharedPreferences prefs;
    public volatile String token = "";
    public volatile String deviceSn = "";
    public volatile CgmDeviceConfigInfo deviceConfig = new CgmDeviceConfigInfo();

    public SpUtils(Application application) {
        prefs = application.getApplicationContext().getSharedPreferences("sdk_sp_config", Context.MODE_PRIVATE);
    }

    /**
     * 获取单例
     *
     * @return SpUtils单例
     */
    public static SpUtils getInstance() {
        if (instance == null) {
            throw new RuntimeException("请先调用 SpUtils.init(context)");
        }
        return instance;
    }

    /**
     * 内部自行存储token，用于网络请求
     *
     * @param token token
     */
    public synchronized void saveToken(String token) {
        if (token == null) {
            token = "";
        }
        // apply writes to disk asynchronously and the field is set right after, so readers see the
        // new token at once; null is stored as "", so the token field never holds null here.
        prefs.edit().putString("token", token).apply();
        this.token = token;
    }

    public synchronized void saveDeviceSn(String deviceSn) {
        prefs.edit().putString("deviceSn", deviceSn).apply();
        this.deviceSn = deviceSn;
    }

    /**
     * The config is Java-serialized and stored as Base64 under "deviceConfig" + sn, e.g. sn "A1"
     * uses key "deviceConfigA1". If serialization throws, the error is printed and nothing is
     * stored, yet the in-memory config is still replaced.
     */
    public synchronized void saveDeviceConfig(String sn, CgmDeviceConfigInfo config) {
        String key = "deviceConfig" + sn;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(config);
            byte[] bytes = baos.toByteArray();
            String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            prefs.edit().putString(key, base64).apply();
            oos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.deviceConfig = config;
    }

    public synchronized CgmDeviceConfigInfo getDeviceConfig(String sn) {
        // The cache is reused only when its connCode equals sn. Otherwise, or when nothing is
        // cached, the config is reloaded from storage, and a missing or unreadable entry leaves
        // null, which sends the next call back to storage.
        if (deviceConfig == null) {
            deviceConfig = (CgmDeviceConfigInfo) loadObject("deviceConfig" + sn);
        } else {
            String code = deviceConfig.getConnCode();
            if (code == null || !sn.equals(code)) {
                deviceConfig = (CgmDeviceConfigInfo) loadObject("deviceConfig" + sn);
            }
        }
        return deviceConfig;
    }

    public Object loadObject(String key) {
        String base64 = prefs.getString(key, null);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();
            bais.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
