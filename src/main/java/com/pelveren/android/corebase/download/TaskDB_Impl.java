/*
 * Room's concrete TaskDB: it builds the SQLite open helper whose callbacks create, drop and
 * validate the task table. It also tracks changes to that table and lazily supplies one shared
 * DAO.
 */
package com.pelveren.android.corebase.download;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import unnamed.TaskDao;
import unnamed.TaskDao_Impl;

@SuppressWarnings("all")
public final class TaskDB_Impl extends TaskDB {
  /**
   * volatile so the unlocked read in taskDao() sees a fully built DAO published by another thread.
   */
  private volatile TaskDao dao;

  @Override
  protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 and the two identity hashes passed after it let Room detect an
    // existing database file whose schema does not match this one.
    final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // One row per url and target pair, enforced by the composite primary key; only suffix may
        // be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`tag` TEXT NOT NULL, `url` TEXT NOT NULL, `target` TEXT NOT NULL, `suffix` TEXT, `current` INTEGER NOT NULL, `total` INTEGER NOT NULL, PRIMARY KEY(`url`, `target`))");
        // Room compares the identity hash stored in this master table with the expected one each
        // time the database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"659fe4ae286bb1603403e53f5ffb6951\")");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `task`");
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before user callbacks run, so those
        // callbacks can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Builds the expected layout of the task table and compares it with the one on disk,
      // throwing IllegalStateException on any difference. Each Column gives name, type, not-null
      // flag and primary-key position, where url is 1, target 2 and 0 means not part of the key.
      @Override
      protected final void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(6);
        _columnsTask.put("tag", new TableInfo.Column("tag", "TEXT", true, 0));
        _columnsTask.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsTask.put("target", new TableInfo.Column("target", "TEXT", true, 2));
        _columnsTask.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsTask.put("current", new TableInfo.Column("current", "INTEGER", true, 0));
        _columnsTask.put("total", new TableInfo.Column("total", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "task");
        if (! _infoTask.equals(_existingTask)) {
          throw new IllegalStateException("Migration didn't properly handle task(com.pelveren.android.corebase.download.TaskRow).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
      }
    }, "659fe4ae286bb1603403e53f5ffb6951", "3eb030c8d038cd51b26d9cbc9a1e9f33");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    // Only the task table is watched for changes.
    return new InvalidationTracker(this, "task");
  }

  @Override
  public final void clearAllTables() {
    // Refuses to run on the main thread; the delete runs in a transaction, then the WAL is
    // checkpointed and VACUUM runs only when no outer transaction is open, since SQLite rejects
    // VACUUM inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `task`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  final TaskDao taskDao() {
    // Double-checked locking: the unlocked check serves later calls, and the second check under
    // the lock makes concurrent first callers share a single TaskDao_Impl.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new TaskDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
