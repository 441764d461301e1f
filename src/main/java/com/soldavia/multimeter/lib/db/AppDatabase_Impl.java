/*
 * Builds Room's open helper for the WaveFile schema, hands out one shared WaveFileDao and clears
 * the table on request. createOpenHelper wires a RoomOpenHelper delegate whose hooks create or
 * drop the table, run registered callbacks and compare the table on disk with the expected column
 * list. The identity hash written to Room's master table lets a later open tell whether the stored
 * database matches this schema. The invalidation tracker watches WaveFile so observers learn of
 * changes to it.
 */
package com.soldavia.multimeter.lib.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of AppDatabase: schema version 1 with the single WaveFile table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written to Room's master table when the tables are created and checked by RoomOpenHelper when
  // the database opens.
  private static final String IDENTITY_HASH = "5d1b7e0c3f2a9a64c1e8b0d4f6a27c93";

  // volatile, so the unlocked null check in waveFileDao sees an instance published by another
  // thread.
  private volatile WaveFileDao _waveFileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version this delegate describes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column rules here must match onValidateSchema: id is the autoincrement key, the four
        // measurements are non-null REAL, type is a non-null INTEGER, and the texts may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WaveFile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` TEXT, `remark` TEXT, `cnt` TEXT, `max` REAL NOT NULL, `min` REAL NOT NULL, `avg` REAL NOT NULL, `peak` REAL NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Records this schema's identity hash so a later open can check it.
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only WaveFile is dropped; Room's master table stays.
        _db.execSQL("DROP TABLE IF EXISTS `WaveFile`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The tracker installs its triggers on the opened database before any callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text search sync triggers before a migration changes the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWaveFile = new HashMap<String, TableInfo.Column>(10);
        // The fourth argument is the column's position in the primary key: 1 for id, 0 for every
        // other column.
        _columnsWaveFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("cnt", new TableInfo.Column("cnt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("max", new TableInfo.Column("max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("min", new TableInfo.Column("min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("avg", new TableInfo.Column("avg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("peak", new TableInfo.Column("peak", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaveFile.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoWaveFile = new TableInfo("WaveFile", _columnsWaveFile, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table's actual columns from the opened database so they can be compared with
        // the expected ones.
        final TableInfo _existingWaveFile = TableInfo.read(_db, "WaveFile");
        if (!_infoWaveFile.equals(_existingWaveFile)) {
          // A false result carries both the expected and the found description, so a mismatch can
          // be read off the message.
          return new RoomOpenHelper.ValidationResult(false, "WaveFile(com.soldavia.multimeter.lib.data.WaveFile).\n"
                  + " Expected:\n" + _infoWaveFile + "\n"
                  + " Found:\n" + _existingWaveFile);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    // The open helper takes its name and context from Room's configuration, and the callback
    // routes create, open and migrate events to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // WaveFile is the only watched table; no shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WaveFile");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so it commits as a whole.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WaveFile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the write-ahead log so the deleted rows leave the database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WaveFileDao waveFileDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock keeps two threads from creating two instances.
    if (_waveFileDao != null) {
      return _waveFileDao;
    } else {
      synchronized(this) {
        if(_waveFileDao == null) {
          _waveFileDao = new WaveFileDao_Impl(this);
        }
        return _waveFileDao;
      }
    }
  }
}
