/*
 * Keeps readings in one SQLite table keyed by sn and index, where the index is the time_offset
 * column. insert writes a batch in one transaction, and the queries map rows back to
 * CgmBloodSugar. insert, clear and read are synchronized on the store, so through this object a
 * batch write and a read never interleave.
 */
package cgm.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrofen.blehealth.entity.CgmBloodSugar;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own store of the readings it has taken from the sensor, one row per sn and index. It
 * seeds the filter and tells where history sync resumes.
 */
public final class SdkBloodSugarStore extends SQLiteOpenHelper {
    /**
     * Both queries select these columns in this order, and read takes the fields by position, so
     * this list and the getters in read must change together.
     */
    private static final String COLUMNS = "connect_code, time_offset, create_time, current, temperature, battery, status, original, processed, trend";

    public SdkBloodSugarStore(Context context) {
        super(context, "cgm_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each (connect_code, time_offset) pair unique, which is
        // what lets insert replace a row instead of duplicating it.
        db.execSQL("CREATE TABLE sugar (connect_code TEXT NOT NULL, time_offset INTEGER NOT NULL, create_time INTEGER, current REAL,"
                + " temperature REAL, battery REAL, status INTEGER, original REAL, processed REAL, trend INTEGER,"
                + " PRIMARY KEY (connect_code, time_offset))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Newest n readings of the sensor, newest first. */
    public List<CgmBloodSugar> query(int n, String sn) {
        // The count is bound as a string for LIMIT. With indexes 1 to 10 stored and n = 3, the
        // rows come back as 10, 9, 8.
        return read("SELECT " + COLUMNS + " FROM sugar WHERE connect_code = ? ORDER BY time_offset DESC LIMIT ?", sn, String.valueOf(n));
    }

    /** Readings of the sensor after the given index, oldest first. */
    public List<CgmBloodSugar> queryAfter(String sn, int index) {
        // The index is exclusive: with rows 1 to 8 stored and index 5, rows 6, 7 and 8 come back.
        return read("SELECT " + COLUMNS + " FROM sugar WHERE connect_code = ? AND time_offset > ? ORDER BY time_offset", sn, String.valueOf(index));
    }

    /** Stores the readings; one already stored for the same sn and index is replaced. */
    public synchronized void insert(List<CgmBloodSugar> list) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the batch: if the loop throws before setTransactionSuccessful,
        // endTransaction rolls the whole batch back.
        db.beginTransaction();
        try {
            for (CgmBloodSugar s : list) {
                ContentValues v = new ContentValues();
                v.put("connect_code", s.connectCode);
                v.put("time_offset", s.timeOffset);
                v.put("create_time", s.createTime);
                v.put("current", s.current);
                v.put("temperature", s.temperature);
                v.put("battery", s.batteryVoltage);
                v.put("status", s.measurementStatus);
                v.put("original", s.originalBloodSugar);
                v.put("processed", s.processedBloodSugar);
                v.put("trend", s.trend);
                // CONFLICT_REPLACE removes the stored row with the same sn and index before
                // writing this one, so a resent reading overwrites rather than fails.
                db.insertWithOnConflict("sugar", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clear() {
        getWritableDatabase().delete("sugar", null, null);
    }

    private synchronized List<CgmBloodSugar> read(String sql, String... args) {
        List<CgmBloodSugar> list = new ArrayList<>();
        // The cursor is closed even if a getter throws. No rows give an empty list, not null.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                CgmBloodSugar s = new CgmBloodSugar();
                s.connectCode = c.getString(0);
                s.timeOffset = c.getInt(1);
                s.createTime = c.getLong(2);
                s.current = c.getFloat(3);
                s.temperature = c.getFloat(4);
                s.batteryVoltage = c.getFloat(5);
                s.measurementStatus = c.getInt(6);
                s.originalBloodSugar = c.getFloat(7);
                s.processedBloodSugar = c.getFloat(8);
                s.trend = c.getInt(9);
                list.add(s);
            }
        }
        return list;
    }
}
