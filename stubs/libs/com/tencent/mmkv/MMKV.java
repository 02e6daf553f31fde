// Stand-in for the MMKV key-value store (com.tencent:mmkv) under this Maven/Robolectric build:
// the real library needs its native code, which cannot load on the JVM. Only the members this
// app calls are here. Values live in memory and every write is saved to a file under
// <filesDir>/mmkv/, so a later instance (or a later run) reads them back.
package com.tencent.mmkv;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final byte T_BOOL = 1, T_INT = 2, T_LONG = 3, T_FLOAT = 4, T_STRING = 5;

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    /** Sets the storage root to {@code <filesDir>/mmkv} and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create MMKV root " + dir);
        }
        synchronized (MMKV.class) {
            rootDir = dir.getAbsolutePath();
        }
        return rootDir;
    }

    /** The default store; {@link #initialize(Context)} must have been called first. */
    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File f = new File(rootDir, DEFAULT_ID);
        String path = f.getAbsolutePath();
        MMKV kv = instances.get(path);
        if (kv == null) {
            kv = new MMKV(f);
            instances.put(path, kv);
        }
        return kv;
    }

    public boolean encode(String key, boolean value) { return put(key, value); }

    public boolean encode(String key, int value) { return put(key, value); }

    public boolean encode(String key, long value) { return put(key, value); }

    public boolean encode(String key, float value) { return put(key, value); }

    /** A null value removes the key. */
    public boolean encode(String key, @Nullable String value) { return put(key, value); }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    @Nullable
    public String decodeString(String key, @Nullable String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized boolean put(String key, @Nullable Object value) {
        if (key == null) return false;
        if (value == null) values.remove(key); else values.put(key, value);
        return save();
    }

    private void load() {
        if (!file.isFile()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                byte type = in.readByte();
                String key = in.readUTF();
                switch (type) {
                    case T_BOOL: values.put(key, in.readBoolean()); break;
                    case T_INT: values.put(key, in.readInt()); break;
                    case T_LONG: values.put(key, in.readLong()); break;
                    case T_FLOAT: values.put(key, in.readFloat()); break;
                    case T_STRING: values.put(key, readString(in)); break;
                    default: throw new IOException("bad type " + type);
                }
            }
        } catch (IOException e) {
            // A damaged file keeps whatever entries were read before the damage.
        }
    }

    /** Writes all values to a temp file and renames it over the store, so a crash keeps the old file. */
    private boolean save() {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                byte type = v instanceof Boolean ? T_BOOL : v instanceof Integer ? T_INT
                        : v instanceof Long ? T_LONG : v instanceof Float ? T_FLOAT : T_STRING;
                out.writeByte(type);
                out.writeUTF(e.getKey());
                switch (type) {
                    case T_BOOL: out.writeBoolean((Boolean) v); break;
                    case T_INT: out.writeInt((Integer) v); break;
                    case T_LONG: out.writeLong((Long) v); break;
                    case T_FLOAT: out.writeFloat((Float) v); break;
                    default: writeString(out, (String) v);
                }
            }
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    // writeUTF is limited to 64 KiB; stored JSON (user or device info) may be longer.
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }
}
