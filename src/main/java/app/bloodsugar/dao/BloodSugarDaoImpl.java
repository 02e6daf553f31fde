/*
 * Stores and reads blood sugar readings in a SQLite table named BloodSugarEntity through Room,
 * implementing BloodSugarDao with explicitly bound SQL. The constructor builds the statement
 * adapters once. Delete and the two update methods use keyed DELETE and UPDATE adapters, while
 * insert and insertAll use a combined adapter that tries an INSERT and falls back to an UPDATE
 * keyed on deviceId and packageNumber. Every write runs in its own begin, mark-successful, end
 * transaction bracket. Every read acquires a pooled query, binds its arguments in placeholder
 * order, copies each cursor row into a new BloodSugarEntity, and then closes the cursor and
 * releases the query in finally.
 */
package app.bloodsugar.dao;

import android.database.Cursor;

import com.calrofen.common.entity.BloodSugarEntity;

import androidx.annotation.NonNull;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
/**
 * This annotation only silences those two warning categories, and nothing about the class's
 * behaviour at run time depends on it.
 */
@SuppressWarnings({"unchecked", "CastCanBeRemovedNarrowingVariableType"})
public final class BloodSugarDaoImpl implements BloodSugarDao {
    // Every adapter and every query in this class runs against this one database. The write
    // methods open and close their transaction brackets on it, and the read methods run their
    // pooled queries through it, so a DAO instance stays tied to exactly one database for its
    // whole lifetime.
    public final RoomDatabase __db;

    // This adapter is built once in the constructor and reused by every delete call. It matches
    // rows only on deviceId and packageNumber. Two entities that agree on that pair but differ in
    // every other field therefore delete the same stored row.
    public final EntityDeletionOrUpdateAdapter<BloodSugarEntity> __deleteAdapterOfBloodSugarEntity;

    // The update and updateAll methods use this adapter directly. Its statement rewrites all 21
    // columns of the row whose deviceId and packageNumber equal the entity's. When no stored row
    // has that pair, it leaves the table unchanged.
    public final EntityDeletionOrUpdateAdapter<BloodSugarEntity> __updateAdapterOfBloodSugarEntity;

    // This wrapper pairs a plain INSERT adapter with a plain UPDATE adapter. The insert and
    // insertAll methods call upsert on it, which runs the insert first. When Room's upsert sees a
    // unique-constraint conflict from that insert, it runs the update for the same entity instead.
    public final EntityUpsertionAdapter<BloodSugarEntity> __upsertAdapterOfBloodSugarEntity;

    // Creating the adapters here runs no SQL. Each adapter prepares its statement from createQuery
    // when it is first used, and it reuses that prepared statement on later calls.
    public BloodSugarDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__deleteAdapterOfBloodSugarEntity = new EntityDeletionOrUpdateAdapter<BloodSugarEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // The two placeholders are filled by bind in the same order: position 1 takes
                // deviceId and position 2 takes packageNumber. Swapping the two binds would delete
                // a different row, or none at all.
                return "DELETE FROM `BloodSugarEntity` WHERE `deviceId` = ? AND `packageNumber` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final BloodSugarEntity entity) {
                // bindLong takes a long, so integer values from the entity are widened without
                // loss. For example, a deviceId of 7 is bound as 7L.
                statement.bindLong(1, entity.getDeviceId());
                // This is the second WHERE value. Together with position 1 it identifies the
                // single row to remove.
                statement.bindLong(2, entity.getPackageNumber());
            }
        };
        // This adapter keeps its own prepared statement, separate from the update half of the
        // upsert wrapper below, even though both adapters bind the same columns.
        this.__updateAdapterOfBloodSugarEntity = new EntityDeletionOrUpdateAdapter<BloodSugarEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // UPDATE OR ABORT makes SQLite stop this statement and undo its own change if the
                // change breaks a constraint, and the error then propagates out of handle. The 23
                // placeholders are the 21 SET values followed by the two WHERE values.
                return "UPDATE OR ABORT `BloodSugarEntity` SET `id` = ?,`timeCreate` = ?,`timeSave` = ?,`deviceId` = ?,`userId` = ?,`command` = ?,`packageNumber` = ?,`bloodSugar` = ?,`originalBloodSugar` = ?,`processedBloodSugar` = ?,`current` = ?,`measurementStatus` = ?,`bloodSugarDifference` = ?,`originalCurrent` = ?,`voltage` = ?,`temperature` = ?,`type` = ?,`originalData` = ?,`uploadStatus` = ?,`targetState` = ?,`trend` = ? WHERE `deviceId` = ? AND `packageNumber` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final BloodSugarEntity entity) {
                // Positions 1 through 21 must follow the SET list in createQuery exactly. Binding
                // is purely by position, so a reordered or inserted column would shift every later
                // value onto the wrong column.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTimeCreate());
                statement.bindLong(3, entity.getTimeSave());
                // deviceId is written into the row here as well as being used in the WHERE clause
                // at position 22.
                statement.bindLong(4, entity.getDeviceId());
                statement.bindLong(5, entity.getUserId());
                statement.bindLong(6, entity.getCommand());
                // packageNumber is the second half of the match pair. It is written here and bound
                // again at position 23.
                statement.bindLong(7, entity.getPackageNumber());
                // These columns are the ones read back with getFloat. They go through bindDouble rather
                // than bindLong, so a type change must be made on the write side and in every reader
                // together.
                statement.bindDouble(8, entity.getBloodSugar());
                statement.bindDouble(9, entity.getOriginalBloodSugar());
                statement.bindDouble(10, entity.getProcessedBloodSugar());
                statement.bindDouble(11, entity.getCurrent());
                // measurementStatus, originalCurrent, type and the three trailing status columns
                // go through bindLong. This matches the getInt calls that read them back in every
                // query method.
                statement.bindLong(12, entity.getMeasurementStatus());
                statement.bindDouble(13, entity.getBloodSugarDifference());
                statement.bindLong(14, entity.getOriginalCurrent());
                statement.bindDouble(15, entity.getVoltage());
                statement.bindDouble(16, entity.getTemperature());
                statement.bindLong(17, entity.getType());
                // The null check is needed because bindString does not accept null. A null
                // originalData is stored as SQL NULL instead, and the readers turn it back into
                // null through their isNull check.
                if (entity.getOriginalData() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getOriginalData());
                }
                statement.bindLong(19, entity.getUploadStatus());
                statement.bindLong(20, entity.getTargetState());
                statement.bindLong(21, entity.getTrend());
                // Positions 22 and 23 fill the WHERE clause with the same deviceId and
                // packageNumber just written at positions 4 and 7, so the matched row keeps its
                // key. Changing an entity's deviceId or packageNumber before calling update
                // therefore targets a different row, or no row, rather than moving the old row.
                statement.bindLong(22, entity.getDeviceId());
                statement.bindLong(23, entity.getPackageNumber());
            }
        };
        // The first argument handles the insert half. The second argument, defined after it,
        // handles the fallback update.
        this.__upsertAdapterOfBloodSugarEntity = new EntityUpsertionAdapter<BloodSugarEntity>(new EntityInsertionAdapter<BloodSugarEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // This is a plain INSERT with no conflict clause, so a duplicate key makes it fail
                // with a constraint error. That failure is what lets the upsert wrapper switch to
                // the update adapter below. The 21 columns and the 21 placeholders line up one to
                // one.
                return "INSERT INTO `BloodSugarEntity` (`id`,`timeCreate`,`timeSave`,`deviceId`,`userId`,`command`,`packageNumber`,`bloodSugar`,`originalBloodSugar`,`processedBloodSugar`,`current`,`measurementStatus`,`bloodSugarDifference`,`originalCurrent`,`voltage`,`temperature`,`type`,`originalData`,`uploadStatus`,`targetState`,`trend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final BloodSugarEntity entity) {
                // The id column is written from the entity like every other column, so the stored
                // value is whatever id the entity carries at call time.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTimeCreate());
                statement.bindLong(3, entity.getTimeSave());
                statement.bindLong(4, entity.getDeviceId());
                statement.bindLong(5, entity.getUserId());
                statement.bindLong(6, entity.getCommand());
                statement.bindLong(7, entity.getPackageNumber());
                statement.bindDouble(8, entity.getBloodSugar());
                statement.bindDouble(9, entity.getOriginalBloodSugar());
                statement.bindDouble(10, entity.getProcessedBloodSugar());
                statement.bindDouble(11, entity.getCurrent());
                statement.bindLong(12, entity.getMeasurementStatus());
                statement.bindDouble(13, entity.getBloodSugarDifference());
                statement.bindLong(14, entity.getOriginalCurrent());
                statement.bindDouble(15, entity.getVoltage());
                statement.bindDouble(16, entity.getTemperature());
                statement.bindLong(17, entity.getType());
                // This null handling matches the update adapter's. All three bind blocks must keep
                // the same column order and the same bind types, or the same entity would be
                // stored differently depending on which write method handled it.
                if (entity.getOriginalData() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getOriginalData());
                }
                statement.bindLong(19, entity.getUploadStatus());
                statement.bindLong(20, entity.getTargetState());
                // The insert binding stops at position 21 because its statement has no WHERE
                // clause.
                statement.bindLong(21, entity.getTrend());
            }
        }, new EntityDeletionOrUpdateAdapter<BloodSugarEntity>(__db) {
            // This update runs only when the insert above fails on a unique constraint. Its WHERE
            // clause uses deviceId and packageNumber, so the fallback overwrites the row holding
            // that pair. For example, if a stored row has deviceId 7 and packageNumber 42, a new
            // entity with the same pair replaces all 21 columns of that row in place.
            @Override
            @NonNull
            public String createQuery() {
                // A plain UPDATE uses SQLite's default conflict handling, which is ABORT, so this
                // statement behaves the same as the OR ABORT statement that the update method
                // uses.
                return "UPDATE `BloodSugarEntity` SET `id` = ?,`timeCreate` = ?,`timeSave` = ?,`deviceId` = ?,`userId` = ?,`command` = ?,`packageNumber` = ?,`bloodSugar` = ?,`originalBloodSugar` = ?,`processedBloodSugar` = ?,`current` = ?,`measurementStatus` = ?,`bloodSugarDifference` = ?,`originalCurrent` = ?,`voltage` = ?,`temperature` = ?,`type` = ?,`originalData` = ?,`uploadStatus` = ?,`targetState` = ?,`trend` = ? WHERE `deviceId` = ? AND `packageNumber` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final BloodSugarEntity entity) {
                // The first 21 positions repeat the insert binding exactly, so a row written by
                // the fallback ends up identical to one that a successful insert would have
                // stored.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getTimeCreate());
                statement.bindLong(3, entity.getTimeSave());
                statement.bindLong(4, entity.getDeviceId());
                statement.bindLong(5, entity.getUserId());
                statement.bindLong(6, entity.getCommand());
                statement.bindLong(7, entity.getPackageNumber());
                statement.bindDouble(8, entity.getBloodSugar());
                statement.bindDouble(9, entity.getOriginalBloodSugar());
                statement.bindDouble(10, entity.getProcessedBloodSugar());
                statement.bindDouble(11, entity.getCurrent());
                statement.bindLong(12, entity.getMeasurementStatus());
                statement.bindDouble(13, entity.getBloodSugarDifference());
                statement.bindLong(14, entity.getOriginalCurrent());
                statement.bindDouble(15, entity.getVoltage());
                statement.bindDouble(16, entity.getTemperature());
                statement.bindLong(17, entity.getType());
                if (entity.getOriginalData() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getOriginalData());
                }
                statement.bindLong(19, entity.getUploadStatus());
                statement.bindLong(20, entity.getTargetState());
                statement.bindLong(21, entity.getTrend());
                // As in the standalone update adapter, these two positions repeat the key values,
                // so the WHERE clause finds the stored row holding the same deviceId and
                // packageNumber.
                statement.bindLong(22, entity.getDeviceId());
                statement.bindLong(23, entity.getPackageNumber());
            }
        });
    }

    // Room asks the DAO which type converters it needs. This list is empty because every column
    // maps to a Java primitive or a String, each bound and read directly.
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // The delete sits between beginTransaction and setTransactionSuccessful, with endTransaction in
    // finally. The transaction is marked successful only when the delete does not throw.
    @Override
    public void delete(final BloodSugarEntity entity) {
        // This check throws when a blocking write is attempted from a coroutine context tied to a
        // suspending transaction that this thread is not inside. It stops the write from running
        // outside that transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds deviceId and packageNumber and runs the DELETE. It returns the count of
            // removed rows, which is dropped here, so deleting an entity whose pair is not stored
            // completes quietly with no change.
            __deleteAdapterOfBloodSugarEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            // When the bracket ends without having been marked successful, the delete is rolled
            // back and the exception continues to the caller.
            __db.endTransaction();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataAllAsc() {
        // The query has no WHERE clause and no limit, so the whole table is copied into memory in
        // one call. Rows with equal timeCreate come back in an order that SQLite does not
        // guarantee.
        final String _sql = "select * from BloodSugarEntity order by timeCreate asc";
        // The argument count is zero because the SQL has no placeholders. The query object comes
        // from Room's pool and is handed back by release in finally, so it must not be used after
        // that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This is the same suspending-transaction guard used by the write methods, applied here
        // before a blocking read.
        __db.assertNotSuspendingTransaction();
        // DBUtil.query runs the statement on __db without copying the cursor and with no
        // cancellation signal. Room also rejects this call on the main thread unless the database
        // was built to allow that.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the column order
            // that select * produces does not matter. If a column is missing, the lookup throws
            // here, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            // The list's capacity is set from the cursor's row count, so the list does not need to
            // regrow while it is filled.
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row. An empty cursor skips the loop body entirely.
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                // id is read as an int, and timeCreate and timeSave are read as longs below. Each
                // read width must match the parameter type of the setter it feeds.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                // timeCreate is the column that every query in this class sorts on, and its full
                // long value is kept.
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                // bloodSugar was written with bindDouble and is read back here with getFloat,
                // which narrows it to a float. Widening a float to a double is exact, so a value
                // that went in as a float comes back unchanged.
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                // originalData is the only column checked for NULL. Every other column is read
                // straight into a primitive.
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                // Each row gets its own new entity, so no instance in the list is shared with
                // another row or with a later call.
                _result.add(_item);
            }
            // The list is returned only after every row has been copied. The cursor is closed in
            // finally as control leaves the method, so the caller never holds a live cursor.
            return _result;
        } finally {
            // Both cleanup steps sit in finally, so they run even if a column lookup or a setter
            // throws. Without them, the cursor would stay open and the pooled query would never go
            // back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataAllDesc() {
        // Sorting in descending order puts the largest timeCreate at index 0 of the returned list
        // and the smallest at the end.
        final String _sql = "select * from BloodSugarEntity order by timeCreate desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor covers every row in the table, so this read takes as long as the table is
        // large.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // A rename of any of these 21 columns in the table has to be reflected here and in
            // each of the other readers, because each reader looks its columns up separately.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            // Rows are appended in cursor order, so the list keeps the descending timeCreate order
            // from the SQL.
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                // The same double-to-float narrowing applies to every float column read in this
                // loop.
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                // A stored NULL comes back as a null originalData rather than as an empty string.
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // An empty table gives an empty list here, and a table with one row gives a
            // one-element list.
            return _result;
        } finally {
            // Cleanup runs in the same order as in getDataAllAsc: the cursor is closed first, then
            // the query is released.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataFromPeriodIdAllDesc(final int deviceId, final int userId) {
        // Both filter values go through placeholders rather than being joined into the SQL text,
        // so the same statement text is reused for every device and user.
        final String _sql = "select * from BloodSugarEntity where deviceId=? and userId=? order by timeCreate desc";
        // The argument count of two must equal the number of question marks in the SQL, or binding
        // position 2 would fall outside the query's arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding is by index, so _argIndex 1 feeds deviceId= and _argIndex 2 feeds userId=.
        // Swapping them would return the rows of a different device and user.
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // No row matching both ids gives an empty cursor and therefore an empty list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            // The capacity equals the number of matching rows, not the size of the whole table.
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            // Each pass copies one matching row. The loop ends when moveToNext finds no further
            // row.
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                // The stored userId is copied back into the entity even though every row here has
                // the value that was passed in.
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // The result is newest first, so index 0 holds the most recent row for this device and
            // user.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataFromPeriodIdNormal(final int deviceId, final int userId) {
        // Ascending order puts the earliest matching row at index 0. Rows of any other type are
        // left out entirely.
        final String _sql = "select * from BloodSugarEntity where deviceId=? and userId=? and type=2 order by timeCreate asc";
        // Only deviceId and userId are bound; the type filter needs no argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // If no row matches all three conditions, the cursor is empty and an empty list comes
        // back.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                // The type column is still copied, so each returned entity carries its stored
                // value of 2.
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // Unlike getDataFromPeriodIdAllDesc, this list runs from oldest to newest.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataFromPeriodIdNormalDesc(final int deviceId, final int userId,
            final int dataSize) {
        // The sort runs before the limit is applied, so the limit cuts the newest rows from the
        // top rather than an arbitrary set.
        final String _sql = "select * from BloodSugarEntity where deviceId=? and userId=? and type=2 order by timeCreate desc limit ?";
        // The count is three here: two filter values plus the limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 3;
        // dataSize fills the LIMIT clause. SQLite treats a negative limit as no limit at all and a
        // limit of 0 as returning no rows.
        _statement.bindLong(_argIndex, dataSize);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            // The capacity never exceeds dataSize when that value is positive, because the cursor
            // holds at most that many rows.
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // Callers that want oldest-first order within this window have to reverse the list
            // themselves.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BloodSugarEntity getDataNew(final int deviceId, final int userId) {
        // Combining limit 1 with descending order picks the largest timeCreate. If two rows share
        // that value, the SQL does not fix which one is returned.
        final String _sql = "select * from BloodSugarEntity where deviceId=? and userId=? order by timeCreate desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // The cursor holds either zero rows or one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            // The result is a single entity rather than a list, so the loop is replaced by one
            // moveToFirst check.
            final BloodSugarEntity _result;
            // moveToFirst returns false on an empty cursor, which leads to the null branch.
            if (_cursor.moveToFirst()) {
                _result = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _result.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _result.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _result.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _result.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _result.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _result.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _result.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _result.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _result.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _result.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _result.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _result.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _result.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _result.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _result.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _result.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _result.setTrend(_tmpTrend);
            } else {
                // No placeholder entity is created; an empty result is reported only through null.
                _result = null;
            }
            // The entity is built completely before it is returned, and the cursor is closed
            // afterwards in finally.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataNormalFromTime(final int userId, final long timeStart,
            final long timeEnd) {
        // Both bounds are exclusive. For example, a timeStart of 100 and a timeEnd of 200 return
        // rows at 101 through 199, and rows at exactly 100 or 200 are left out. If timeStart is
        // not below timeEnd, the result is empty.
        final String _sql = "select * from BloodSugarEntity where userId=? and timeCreate>? and timeCreate<? and type=2 order by timeCreate asc";
        // The three arguments are bound in SQL order: userId, then the lower bound, then the upper
        // bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // timeStart and timeEnd are longs and are bound without narrowing, matching the long
        // timeCreate column that the loop reads back with getLong.
        _statement.bindLong(_argIndex, timeStart);
        _argIndex = 3;
        _statement.bindLong(_argIndex, timeEnd);
        __db.assertNotSuspendingTransaction();
        // There is no limit, so a wide time window returns every matching row in that window.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                // deviceId varies from row to row here, since the query does not filter on it, so
                // callers that need one device must check this field.
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // The list runs oldest first inside the window, and it is empty when nothing falls
            // between the bounds.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BloodSugarEntity> getDataUnUpload(final int userId, final int dataSize) {
        // Ascending order with a limit yields the earliest matching rows. For example, 5 matching
        // rows with a dataSize of 2 return the two smallest timeCreate values.
        final String _sql = "select * from BloodSugarEntity where userId=? and uploadStatus=0 order by timeCreate asc limit ?";
        // Two arguments are bound: the user and the limit. The value 0 for uploadStatus is part of
        // the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        // As in getDataFromPeriodIdNormalDesc, a negative dataSize removes the limit and a
        // dataSize of 0 returns an empty list.
        _statement.bindLong(_argIndex, dataSize);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final List<BloodSugarEntity> _result = new ArrayList<BloodSugarEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BloodSugarEntity _item;
                _item = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _item.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _item.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _item.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _item.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _item.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _item.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _item.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _item.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _item.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _item.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _item.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _item.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _item.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _item.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                // Every returned row reads 0 here, because the query selects only those rows.
                // Changing this field on the returned entities stores nothing until one of the
                // write methods is called.
                _item.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _item.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _item.setTrend(_tmpTrend);
                _result.add(_item);
            }
            // The rows are returned oldest first, so repeated calls see the same leading rows
            // until their stored uploadStatus changes.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BloodSugarEntity getSecondLastData(final int deviceId, final int userId) {
        // offset 1 skips the newest row after sorting. For example, rows at timeCreate 10, 20 and
        // 30 give the row at 20, and with exactly one matching row the cursor is empty.
        final String _sql = "select * from BloodSugarEntity where deviceId=? and userId=? order by timeCreate desc limit 1 offset 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // The cursor holds at most one row, because the limit is applied after the offset.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreate");
            final int _cursorIndexOfTimeSave = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSave");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
            final int _cursorIndexOfPackageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNumber");
            final int _cursorIndexOfBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugar");
            final int _cursorIndexOfOriginalBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBloodSugar");
            final int _cursorIndexOfProcessedBloodSugar = CursorUtil.getColumnIndexOrThrow(_cursor, "processedBloodSugar");
            final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
            final int _cursorIndexOfMeasurementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementStatus");
            final int _cursorIndexOfBloodSugarDifference = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodSugarDifference");
            final int _cursorIndexOfOriginalCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCurrent");
            final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "originalData");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfTargetState = CursorUtil.getColumnIndexOrThrow(_cursor, "targetState");
            final int _cursorIndexOfTrend = CursorUtil.getColumnIndexOrThrow(_cursor, "trend");
            final BloodSugarEntity _result;
            // The same single-row pattern as getDataNew is used, with the offset already applied
            // by SQLite.
            if (_cursor.moveToFirst()) {
                _result = new BloodSugarEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpTimeCreate;
                _tmpTimeCreate = _cursor.getLong(_cursorIndexOfTimeCreate);
                _result.setTimeCreate(_tmpTimeCreate);
                final long _tmpTimeSave;
                _tmpTimeSave = _cursor.getLong(_cursorIndexOfTimeSave);
                _result.setTimeSave(_tmpTimeSave);
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final int _tmpCommand;
                _tmpCommand = _cursor.getInt(_cursorIndexOfCommand);
                _result.setCommand(_tmpCommand);
                final int _tmpPackageNumber;
                _tmpPackageNumber = _cursor.getInt(_cursorIndexOfPackageNumber);
                _result.setPackageNumber(_tmpPackageNumber);
                final float _tmpBloodSugar;
                _tmpBloodSugar = _cursor.getFloat(_cursorIndexOfBloodSugar);
                _result.setBloodSugar(_tmpBloodSugar);
                final float _tmpOriginalBloodSugar;
                _tmpOriginalBloodSugar = _cursor.getFloat(_cursorIndexOfOriginalBloodSugar);
                _result.setOriginalBloodSugar(_tmpOriginalBloodSugar);
                final float _tmpProcessedBloodSugar;
                _tmpProcessedBloodSugar = _cursor.getFloat(_cursorIndexOfProcessedBloodSugar);
                _result.setProcessedBloodSugar(_tmpProcessedBloodSugar);
                final float _tmpCurrent;
                _tmpCurrent = _cursor.getFloat(_cursorIndexOfCurrent);
                _result.setCurrent(_tmpCurrent);
                final int _tmpMeasurementStatus;
                _tmpMeasurementStatus = _cursor.getInt(_cursorIndexOfMeasurementStatus);
                _result.setMeasurementStatus(_tmpMeasurementStatus);
                final float _tmpBloodSugarDifference;
                _tmpBloodSugarDifference = _cursor.getFloat(_cursorIndexOfBloodSugarDifference);
                _result.setBloodSugarDifference(_tmpBloodSugarDifference);
                final int _tmpOriginalCurrent;
                _tmpOriginalCurrent = _cursor.getInt(_cursorIndexOfOriginalCurrent);
                _result.setOriginalCurrent(_tmpOriginalCurrent);
                final float _tmpVoltage;
                _tmpVoltage = _cursor.getFloat(_cursorIndexOfVoltage);
                _result.setVoltage(_tmpVoltage);
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                _result.setTemperature(_tmpTemperature);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpOriginalData;
                if (_cursor.isNull(_cursorIndexOfOriginalData)) {
                    _tmpOriginalData = null;
                } else {
                    _tmpOriginalData = _cursor.getString(_cursorIndexOfOriginalData);
                }
                _result.setOriginalData(_tmpOriginalData);
                final int _tmpUploadStatus;
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _result.setUploadStatus(_tmpUploadStatus);
                final int _tmpTargetState;
                _tmpTargetState = _cursor.getInt(_cursorIndexOfTargetState);
                _result.setTargetState(_tmpTargetState);
                final int _tmpTrend;
                _tmpTrend = _cursor.getInt(_cursorIndexOfTrend);
                _result.setTrend(_tmpTrend);
            } else {
                // Null here means zero or one matching row, since the offset consumed the only row
                // if there was one.
                _result = null;
            }
            // Together with getDataNew, this gives the two most recent rows when both methods are
            // called without a write in between.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Goes through the combined insert/update adapter with upsert, inside the same transaction
    // bracket as the other writes.
    @Override
    public void insert(final BloodSugarEntity entity) {
        // The same suspending-transaction guard runs before every write in this class.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The single entity goes through the INSERT first. Failures other than a
            // unique-constraint conflict are not turned into an update; they propagate instead, so
            // the bracket is never marked successful.
            __upsertAdapterOfBloodSugarEntity.upsert(entity);
            __db.setTransactionSuccessful();
        } finally {
            // The bracket ends whether or not upsert succeeded, and an unmarked bracket discards
            // the write.
            __db.endTransaction();
        }
    }

    // The whole list shares one bracket. It is marked successful only if every element is written
    // without throwing, and endTransaction in finally runs regardless.
    @Override
    public void insertAll(final List<BloodSugarEntity> data) {
        // The guard runs once for the whole list rather than once per element.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each list element is upserted in turn, so one list may mix new rows with rows that
            // replace stored ones. An empty list runs no statements and still commits an empty
            // transaction.
            __upsertAdapterOfBloodSugarEntity.upsert(data);
            __db.setTransactionSuccessful();
        } finally {
            // If any element throws, the rows already written for earlier elements are rolled back
            // together with it.
            __db.endTransaction();
        }
    }

    @Override
    public void update(final BloodSugarEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of changed rows, which is ignored here, so callers cannot
            // tell a match from a miss through this method.
            __updateAdapterOfBloodSugarEntity.handle(entity);
            // Marking success only after handle returns means that an OR ABORT constraint error
            // leaves the bracket unmarked.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // All elements are written through handleMultiple inside one bracket, which is not marked
    // successful if any element throws.
    @Override
    public void updateAll(final List<BloodSugarEntity> data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the same UPDATE once per element. An element whose
            // pair matches no row changes nothing and does not stop the remaining elements.
            __updateAdapterOfBloodSugarEntity.handleMultiple(data);
            __db.setTransactionSuccessful();
        } finally {
            // Ending the bracket commits every element's change at once when it was marked
            // successful, and rolls all of them back when it was not.
            __db.endTransaction();
        }
    }
}
