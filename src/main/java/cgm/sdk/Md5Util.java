/*
 * Computes the MD5 of a string and renders it as 32 lowercase hex characters, or returns an empty
 * string when the MD5 algorithm is unavailable.
 */
package cgm.sdk;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5摘要算法工具类
 */
public abstract class Md5Util {

    /**
     * MD5加密，生成32位md5码
     */
    public static String md5Hex(String password) {
        // getBytes uses the platform default charset, so non-ASCII input is hashed as that charset
        // encodes it.
        byte[] unDigest = password.getBytes();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] digest;
        if (md != null) {
            md.update(unDigest);
            digest = md.digest();
        } else {
            digest = new byte[0];
        }
        StringBuilder sb = new StringBuilder();
        if (digest != null) {
            for (byte b : digest) {
                // Masking makes the byte unsigned: byte -1 gives 255 and "ff", while byte 10 gives
                // "a", which is padded below to "0a".
                int i = b & 0xFF;
                StringBuilder hexString = new StringBuilder(Integer.toHexString(i));
                if (hexString.length() < 2) {
                    StringBuilder hexStringBuilder = new StringBuilder();
                    // hexString does not change inside the loop, so the loop appends 2 - length
                    // zeros, which is one zero for a single digit.
                    for (int j = 0; j < 2 - hexString.length(); j++) {
                        hexStringBuilder.append("0");
                    }
                    hexString.insert(0, hexStringBuilder);
                }
                sb.append(hexString);
            }
        }
        String result = sb.toString().toLowerCase(Locale.getDefault());
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }
}
