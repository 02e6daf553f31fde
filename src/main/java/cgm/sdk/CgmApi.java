package cgm.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.calrofen.blehealth.entity.ApiException;
import com.calrofen.blehealth.entity.CgmDeviceConfigInfo;
import com.calrofen.blehealth.entity.CgmError;

import app.blebind.BleSdkHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 网络请求工具类，获取设备配置信息和token
 */
public abstract class CgmApi {

    /**
     * One shared thread runs every async request, so token and config fetches never overlap and
     * start in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 将流中的字节转换为字符串
     */
    public static String readStream(InputStream in) throws IOException {
        // A null stream, as getErrorStream gives when there is no error body, reads as "".
        if (in == null) {
            return "";
        }
        // Uses the platform default charset. Line breaks are dropped when lines are joined, and
        // both streams are closed even if reading fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                reader.close();
                in.close();
            } catch (IOException ignore) {
                // 关闭资源时的异常可忽略
            }
        }
        return sb.toString();
    }

    /**
     * 获取Token的请求方法
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     * @throws ApiException 当发生错误时抛出，包含错误码和错误信息
     */
    public static String fetchToken(String appId, String appSecret) throws ApiException {
        // A null context counts as offline. Every failure surfaces as ApiException: timeouts as
        // queryTimeout, refused connections and anything unexpected as queryNetworkError.
        if (!isNetworkAvailable(BleSdkHost.getInstance().getContext())) {
            throw new ApiException(CgmError.queryNetworkError, "网络异常");
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.vendor.example/api/sdk/auth");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // 设置连接超时
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("User-Agent", "_yja_");
            conn.setDoOutput(true);

            // 生成 sign：appid + appsecret + 约定常量 + 时间戳(秒)
            JSONObject json = new JSONObject();
            // The timestamp is in seconds. sign is the MD5 hex of appId + appSecret + the fixed
            // constant + timestamp, so timestamp 12345 appends "12345".
            long timestamp = System.currentTimeMillis() / 1000;
            String signInput = appId + appSecret + "SIGN_SALT_PLACEHOLDER" + timestamp;
            String sign = Md5Util.md5Hex(signInput);
            // package_name is sent only when a context exists.
            if (BleSdkHost.getInstance().getContext() != null) {
                json.put("package_name", BleSdkHost.getInstance().getContext().getPackageName());
            }
            json.put("appid", appId);
            json.put("timestamp", timestamp);
            json.put("sign", sign);
            json.put("type", "1");


            // 写入请求内容
            byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(input);

            int responseCode = conn.getResponseCode();

            // Any status other than 200, including other 2xx codes, is treated as a server error
            // and the error body is attached.
            if (responseCode != 200) {
                String errResp = readStream(conn.getErrorStream());
                throw new ApiException(CgmError.queryServerError, "HTTP错误码：" + responseCode + "，" + errResp);
            }

            String response = readStream(conn.getInputStream());
            JSONObject respJson = new JSONObject(response);
            // optInt gives 0 when code is missing or not numeric, and 0 falls into the
            // unauthorized branch.
            int code = respJson.optInt("code");

            // Only 100000 is success. For 100001, the sent JSON becomes the parameter-error
            // message. Every other code is reported as unauthorized.
            if (code == 100001) {
                CgmError cgmError = CgmError.queryParamError;
                cgmError.setMessage("参数异常，参数：" + json.toString());
                throw new ApiException(cgmError, respJson.optString("msg"));
            } else if (code == 100003) {
                throw new ApiException(CgmError.queryUnauthorized, respJson.optString("msg"));
            } else if (code != 100000) {
                //未授权
                throw new ApiException(CgmError.queryUnauthorized, respJson.optString("msg"));
            }

            JSONObject data = respJson.optJSONObject("data");
            // A success code without a data object is still reported as unauthorized.
            if (data == null) {
                throw new ApiException(CgmError.queryUnauthorized);
            }
            // Returns "" when data has no token field.
            return data.optString("token");
        } catch (SocketTimeoutException e) {
            throw new ApiException(CgmError.queryTimeout, "请求超时，请检查网络后重试");
        } catch (ConnectException e) {
            throw new ApiException(CgmError.queryNetworkError, "无法连接服务器");
        } catch (ApiException e) {
            // Rethrown unchanged so the generic catch below does not rewrap it as a network error.
            throw e;
        } catch (Exception e) {
            throw new ApiException(CgmError.queryNetworkError, e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure.
                conn.disconnect();
            }
        }
    }

    /**
     * 获取设备配置信息的请求方法
     */
    public static CgmDeviceConfigInfo fetchDeviceConfig(String sn) throws ApiException {
        // Uses the same transport and error mapping as fetchToken. The token comes from memory, or
        // from preferences when memory holds an empty one.
        if (!isNetworkAvailable(BleSdkHost.getInstance().getContext())) {
            throw new ApiException(CgmError.queryNetworkError, "网络异常");
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://api.vendor.example/api/equipment/getInfoBySn");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("User-Agent", "_yja_");
            conn.setDoOutput(true);

            JSONObject json = new JSONObject();
            json.put("sn", sn);
            SpUtils sp = SpUtils.getInstance();
            String token;
            // Locks the same monitor as SpUtils' synchronized methods, so filling the token from
            // preferences cannot interleave with saveToken.
            synchronized (sp) {
                // 内存中没有token时从本地存储读取
                if (TextUtils.isEmpty(sp.token)) {
                    sp.token = sp.prefs.getString("token", "");
                }
                token = sp.token;
            }
            json.put("token", token);

            // 写入请求内容
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(payload);

            int code = conn.getResponseCode();

            if (code != 200) {
                String err = readStream(conn.getErrorStream());
                throw new ApiException(CgmError.queryServerError, "HTTP错误码：" + code + "，" + err);
            }

            String response = readStream(conn.getInputStream());

            JSONObject respJson = new JSONObject(response);
            int respCode = respJson.optInt("code");

            if (respCode == 100001) {
                CgmError cgmError = CgmError.queryParamError;
                cgmError.setMessage("参数异常，参数：" + json.toString());
                throw new ApiException(cgmError, respJson.optString("msg"));
            } else if (respCode == 100003) {
                //未授权
                throw new ApiException(CgmError.queryUnauthenticated, respJson.optString("msg"));
            } else if (respCode == 100005) {
                //认证过期
                throw new ApiException(CgmError.queryAuthExpired, respJson.optString("msg"));
            } else if (respCode == 300012) {
                //设备不存在
                throw new ApiException(CgmError.queryDeviceNotFound, respJson.optString("msg"));
            } else if (respCode == 300013) {
                //设备过期
                throw new ApiException(CgmError.queryDeviceExpired, respJson.optString("msg"));
            } else if (respCode != 100000) {
                // Any code not handled above, other than success, is reported as device not found.
                throw new ApiException(CgmError.queryDeviceNotFound, respJson.optString("msg"));
            }

            JSONObject data = respJson.optJSONObject("data");
            if (data == null) {
                throw new ApiException(CgmError.queryDeviceNotFound);
            }

            CgmDeviceConfigInfo info = new CgmDeviceConfigInfo();
            // The server field is "bo", not "b0". Missing fields become "" through optString.
            // connCode comes from "name", which SpUtils.getDeviceConfig compares with sn.
            info.setB0(data.optString("bo"));
            info.setKv(data.optString("kv"));
            info.setK1(data.optString("k1"));
            info.setK2(data.optString("k2"));
            info.setB1(data.optString("b1"));
            info.setTc(data.optString("tc"));
            info.setT1(data.optString("t1"));
            info.setE1(data.optString("e1"));
            info.setConnCode(data.optString("name"));
            info.setAddition(data.optString("addition"));

            return info;
        } catch (SocketTimeoutException e) {
            throw new ApiException(CgmError.queryTimeout, "请求超时，请检查网络后重试");
        } catch (ConnectException e) {
            throw new ApiException(CgmError.queryNetworkError, "无法连接服务器");
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(CgmError.queryNetworkError, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 异步获取Token的请求方法
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     * @param callback  请求结果回调
     */
    public static void fetchTokenAsync(String appId, String appSecret, app.blecallback.AuthListener callback) {
        // A fetched token is saved before onSuccess is posted. With a null callback, nothing is
        // posted and nothing is logged.
        executor.submit(() -> {
            try {
                String token = fetchToken(appId, appSecret);
                SpUtils.getInstance().saveToken(token);
                BleSdkHost.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (ApiException e) {
                BleSdkHost.getInstance().post(() -> {
                    if (callback != null) {
                        BleSdkHost.getInstance().log("网络请求失败：" + e.getMessage());
                        callback.onFailure(e.getErrorCode());
                    }
                });
            }
        });
    }

    /**
     * 异步获取设备配置信息的请求方法
     *
     * @param sn       设备序列号
     * @param callback 请求结果回调，通过DeviceConfigCallback返回结果或错误
     */
    public static void fetchDeviceConfigAsync(String sn, DeviceConfigCallback callback) {
        // The fetched config is not saved here; the callback receives it as is.
        executor.submit(() -> {
            try {
                CgmDeviceConfigInfo config = fetchDeviceConfig(sn);
                BleSdkHost.getInstance().post(() -> {
                    if (callback != null) {
                        callback.onSuccess(config);
                    }
                });
            } catch (ApiException e) {
                BleSdkHost.getInstance().post(() -> {
                    if (callback != null) {
                        BleSdkHost.getInstance().log("网络请求失败：" + e.getMessage());
                        callback.onError(e.getErrorCode());
                    }
                });
            }
        });
    }

    /**
     * 判断是否连接网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only for an active network with Wi-Fi, cellular or Ethernet transport. Any other
        // transport counts as offline. getActiveNetwork requires API level 23.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        return networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }
}
