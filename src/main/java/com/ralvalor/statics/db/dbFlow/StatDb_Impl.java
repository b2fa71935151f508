/*
 * Room database implementation, written by hand in the form Room generates, since Room's
 * annotation processor cannot run beside the committed DAO implementations. Room.databaseBuilder
 * finds it by name. The tables match the entities and the columns that the DAO code binds.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.ralvalor.statics.db.dao.CrashLogDao;
import com.ralvalor.statics.db.dao.CrashLogDao_Impl;
import com.ralvalor.statics.db.dao.CustomEventDao;
import com.ralvalor.statics.db.dao.CustomEventDao_Impl;
import com.ralvalor.statics.db.dao.PageDao;
import com.ralvalor.statics.db.dao.PageDao_Impl;
import com.ralvalor.statics.db.dao.SessionDao;
import com.ralvalor.statics.db.dao.SessionDao_Impl;

/**
 * Concrete StatDb that Room instantiates. It creates the schema on first open, tracks table
 * changes for invalidation, and builds each DAO lazily, once per database instance.
 */
public class StatDb_Impl extends StatDb {
  /**
   * Written into room_master_table when the database is created. RoomOpenHelper compares the
   * stored value with this string on each open, and a mismatch stops the open.
   */
  private static final String IDENTITY_HASH = "stat-db-1";

  /**
   * Used for dropping, clearing and invalidation tracking alike, so a new table has to appear here
   * as well as in createAllTables.
   */
  private static final String[] TABLES = {"log", "custom_event", "page", "session"};

  /**
   * Volatile so that a DAO built under the lock is seen fully constructed by threads that read it
   * without the lock.
   */
  private volatile CrashLogDao _crashLogDao;

  private volatile CustomEventDao _customEventDao;

  private volatile PageDao _pageDao;

  private volatile SessionDao _sessionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version and matches version = 1 on StatDb.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns must agree with the entity fields: primitive fields are NOT NULL and String
        // fields are nullable. The exception is session_id, which is the non-null primary key of
        // session.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `content` TEXT, `session_id` TEXT, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT, `page_id` TEXT, `page_name` TEXT, `event_time` TEXT, `event_id` TEXT, `content` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `page` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT, `session_start_time` INTEGER NOT NULL, `page_id` TEXT, `page_name` TEXT, `ts` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `session` (`session_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `complete` INTEGER NOT NULL, PRIMARY KEY(`session_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four data tables only; room_master_table is left in place.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes database creation on to any callbacks registered on the builder; with none
        // registered, the loop is skipped.
        if (mCallbacks != null) {
          for (Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored on RoomDatabase before the invalidation tracker is
        // initialised with it and before the callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Version 1 has no migrations.
      }
    }, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory and name come from the builder configuration, so the name given to
    // Room.databaseBuilder becomes the database file name.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches exactly the tables listed in TABLES.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        // Deletes rows but keeps the tables. Everything runs in one transaction, so a failure part
        // way through leaves every table as it was.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public CrashLogDao crashLogDao() {
    // Fast path without locking. The second null check inside synchronized stops two threads from
    // each building a DAO.
    if (_crashLogDao != null) {
      return _crashLogDao;
    }
    synchronized (this) {
      if (_crashLogDao == null) {
        _crashLogDao = new CrashLogDao_Impl(this);
      }
      return _crashLogDao;
    }
  }

  @Override
  public CustomEventDao customEventDao() {
    if (_customEventDao != null) {
      return _customEventDao;
    }
    synchronized (this) {
      if (_customEventDao == null) {
        _customEventDao = new CustomEventDao_Impl(this);
      }
      return _customEventDao;
    }
  }

  @Override
  public PageDao pageDao() {
    if (_pageDao != null) {
      return _pageDao;
    }
    synchronized (this) {
      if (_pageDao == null) {
        _pageDao = new PageDao_Impl(this);
      }
      return _pageDao;
    }
  }

  @Override
  public SessionDao sessionDao() {
    if (_sessionDao != null) {
      return _sessionDao;
    }
    synchronized (this) {
      if (_sessionDao == null) {
        _sessionDao = new SessionDao_Impl(this);
      }
      return _sessionDao;
    }
  }
}
