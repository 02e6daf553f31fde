/*
 * Implements the app's Room database over a single BloodSugarEntity table. createOpenHelper builds
 * a RoomOpenHelper whose delegate creates, drops, validates and opens the schema at version 2,
 * then passes it as the callback to the SQLite open helper factory in the configuration. On open,
 * the delegate stores the database handle and starts the invalidation tracker, which watches only
 * that one table. clearAllTables empties the table in a transaction and then compacts the file,
 * and getBloodSugarDao lazily creates one shared DAO bound to this database. The other overrides
 * report no type converters, no auto-migration specs and no auto-migrations.
 */
package com.calrofen.app.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.bloodsugar.dao.BloodSugarDao;
import app.bloodsugar.dao.BloodSugarDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {

  // Volatile, so the unsynchronized null check in getBloodSugarDao sees a fully built DAO that
  // another thread published; it stays null until the DAO is first requested.
  public volatile BloodSugarDao _bloodSugarDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 2 is the schema version the open helper targets. The two strings after the delegate
    // are compared with the hash stored in room_master_table, so a schema that changed without a
    // version bump is detected when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The composite primary key (deviceId, packageNumber) makes a second row with the same
        // pair conflict, so id is not the row key. originalData is the only nullable column. This
        // DDL must match the TableInfo built in onValidateSchema column for column, or validation
        // fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BloodSugarEntity` (`id` INTEGER NOT NULL, `timeCreate` INTEGER NOT NULL, `timeSave` INTEGER NOT NULL, `deviceId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `command` INTEGER NOT NULL, `packageNumber` INTEGER NOT NULL, `bloodSugar` REAL NOT NULL, `originalBloodSugar` REAL NOT NULL, `processedBloodSugar` REAL NOT NULL, `current` REAL NOT NULL, `measurementStatus` INTEGER NOT NULL, `bloodSugarDifference` REAL NOT NULL, `originalCurrent` INTEGER NOT NULL, `voltage` REAL NOT NULL, `temperature` REAL NOT NULL, `type` INTEGER NOT NULL, `originalData` TEXT, `uploadStatus` INTEGER NOT NULL, `targetState` INTEGER NOT NULL, `trend` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `packageNumber`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under the fixed row id 42 so later opens can compare it; INSERT
        // OR REPLACE keeps exactly one such row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd63245732f48419e413f56ac01c1b604')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Registered callbacks are told through onDestructiveMigration only after the table is
        // gone.
        db.execSQL("DROP TABLE IF EXISTS `BloodSugarEntity`");
        // mCallbacks is read once into a local, so the null check and the loop use the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is assigned and the invalidation tracker is set up before any callback is
        // notified, so callbacks run against an initialised database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The capacity of 21 matches the 21 columns below. The integer argument of each Column is
        // its position in the primary key: 0 for none, 1 for deviceId and 2 for packageNumber,
        // matching PRIMARY KEY(deviceId, packageNumber).
        final HashMap<String, TableInfo.Column> _columnsBloodSugarEntity = new HashMap<String, TableInfo.Column>(21);
        _columnsBloodSugarEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("timeCreate", new TableInfo.Column("timeCreate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("timeSave", new TableInfo.Column("timeSave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("command", new TableInfo.Column("command", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("packageNumber", new TableInfo.Column("packageNumber", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("bloodSugar", new TableInfo.Column("bloodSugar", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("originalBloodSugar", new TableInfo.Column("originalBloodSugar", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("processedBloodSugar", new TableInfo.Column("processedBloodSugar", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("current", new TableInfo.Column("current", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("measurementStatus", new TableInfo.Column("measurementStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("bloodSugarDifference", new TableInfo.Column("bloodSugarDifference", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("originalCurrent", new TableInfo.Column("originalCurrent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("voltage", new TableInfo.Column("voltage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the only column with notNull false, matching originalData TEXT without NOT NULL
        // in the CREATE statement.
        _columnsBloodSugarEntity.put("originalData", new TableInfo.Column("originalData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("uploadStatus", new TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("targetState", new TableInfo.Column("targetState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodSugarEntity.put("trend", new TableInfo.Column("trend", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodSugarEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodSugarEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodSugarEntity = new TableInfo("BloodSugarEntity", _columnsBloodSugarEntity, _foreignKeysBloodSugarEntity, _indicesBloodSugarEntity);
        // Reads the live table definition from the open database. Any difference in column names,
        // types, nullability, key positions, foreign keys or indices makes the equals check fail.
        final TableInfo _existingBloodSugarEntity = TableInfo.read(db, "BloodSugarEntity");
        if (!_infoBloodSugarEntity.equals(_existingBloodSugarEntity)) {
          // The result carries both the expected and the found descriptions so schema drift can be
          // diagnosed. The open helper treats a false result as a failed open.
          return new RoomOpenHelper.ValidationResult(false, "BloodSugarEntity(com.calrofen.common.entity.BloodSugarEntity).\n"
                  + " Expected:\n" + _infoBloodSugarEntity + "\n"
                  + " Found:\n" + _existingBloodSugarEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d63245732f48419e413f56ac01c1b604", "659168ff13b4549399fef6d44d842fc6");
    // The database name comes from config. The factory in config decides which concrete SQLite
    // helper is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With empty shadow-table and view maps, writes to BloodSugarEntity are the only source of
    // invalidation notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BloodSugarEntity");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless main-thread queries are allowed, because the delete,
    // checkpoint and VACUUM below all do disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BloodSugarEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even after a failed delete. A full WAL checkpoint copies logged pages back
      // into the main file, and the cursor is closed at once because only its side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer one, for example when clearAllTables is called from inside runInTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The empty list means BloodSugarDao needs no type converters.
    _typeConvertersMap.put(BloodSugarDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, and getAutoMigrations below likewise returns an empty
    // list.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BloodSugarDao getBloodSugarDao() {
    // Double-checked locking. The first read avoids taking the lock once the DAO exists, and the
    // second check inside the lock stops two racing threads from each creating a
    // BloodSugarDaoImpl, so every caller gets the same instance.
    if (_bloodSugarDao != null) {
      return _bloodSugarDao;
    } else {
      synchronized(this) {
        if(_bloodSugarDao == null) {
          _bloodSugarDao = new BloodSugarDaoImpl(this);
        }
        return _bloodSugarDao;
      }
    }
  }
}
