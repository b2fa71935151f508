/*
 * Room DAO implementation for the log table. Three prepared adapters bind a CrashLog's fields to
 * INSERT OR REPLACE, DELETE and UPDATE OR REPLACE statements. Each write method wraps its adapter
 * call in a transaction that is committed only if no exception escapes. The query binds the
 * session id, copies each cursor row into a new CrashLog, and always closes the cursor and
 * releases the pooled statement. All work shares the RoomDatabase passed to the constructor.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.ralvalor.statics.db.dbFlow.CrashLog;

import java.util.ArrayList;
import java.util.List;

public class CrashLogDao_Impl implements CrashLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCrashLog;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCrashLog;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCrashLog;

  public CrashLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCrashLog = new EntityInsertionAdapter<CrashLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an unsaved CrashLog gets a new id from
        // SQLite, while a nonzero id replaces the row that has that id.
        return "INSERT OR REPLACE INTO `log`(`id`,`time`,`content`,`session_id`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrashLog value) {
        // Bind positions must follow the column order in createQuery: id, time, content,
        // session_id, type.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        // Strings need an explicit bindNull; the id, time and type are primitives and are always
        // bound as numbers.
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionId());
        }
        stmt.bindLong(5, value.getType());
      }
    };
    this.__deletionAdapterOfCrashLog = new EntityDeletionOrUpdateAdapter<CrashLog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrashLog value) {
        // Deletion matches on id only; every other field of the passed object is ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCrashLog = new EntityDeletionOrUpdateAdapter<CrashLog>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used as the key, so position 6 repeats position 1; if no row has
        // that id, nothing changes.
        return "UPDATE OR REPLACE `log` SET `id` = ?,`time` = ?,`content` = ?,`session_id` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CrashLog value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionId());
        }
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insertItem(CrashLog data) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCrashLog.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(CrashLog... data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCrashLog.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(CrashLog... data) {
    __db.beginTransaction();
    try {
      // Every item is deleted inside one transaction, so a failure on any item undoes the whole
      // call.
      __deletionAdapterOfCrashLog.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(CrashLog... data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCrashLog.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CrashLog> getCrashLogBySessionIds(String sessionId) {
    // Uses an equality test, so a null sessionId is bound as NULL, and because session_id = NULL
    // is never true in SQL the result is an empty list.
    final String _sql = "select * from log where session_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop, and getColumnIndexOrThrow fails
      // fast if a column is missing.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Presized from the row count, so the list does not grow while rows are read.
      final List<CrashLog> _result = new ArrayList<CrashLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CrashLog _item;
        _item = new CrashLog();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading throws: the cursor is closed first, then the statement is handed
      // back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
