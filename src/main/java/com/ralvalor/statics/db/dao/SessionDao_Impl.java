/*
 * Room DAO implementation for the session table, written by hand in the form Room generates, since
 * Room's annotation processor cannot run beside the committed implementations. Every value is bound
 * to a placeholder; the column order in each statement must match the bind positions used with it.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ralvalor.statics.db.dbFlow.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SessionDao for the session table, keyed by the session_id string. Entity adapters
 * handle whole-row insert, delete and update. Three SharedSQLiteStatement fields hold the fixed
 * update and delete queries. On each call the statement is acquired, bound, executed and released
 * inside its own transaction.
 */
public class SessionDao_Impl implements SessionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSession;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionFinish;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionEndTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSessionById;

  public SessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // No nullif here, because session_id is a caller-supplied string key. Inserting a Session
        // whose id already exists replaces that row, for example when a session is saved again
        // with a new end time.
        return "INSERT OR REPLACE INTO `session`(`session_id`,`start_time`,`end_time`,`complete`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        bindSession(stmt, value);
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `session` WHERE `session_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // bindString is called without a null check; this relies on getSessionId being non-null,
        // as the @NonNull field declares.
        stmt.bindString(1, value.getSessionId());
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `session` SET `session_id` = ?,`start_time` = ?,`end_time` = ?,`complete` = ? WHERE `session_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        bindSession(stmt, value);
        // Position 5 is the WHERE key, bound to the same id as position 1, so the row keeps its
        // key while the other three columns are overwritten.
        stmt.bindString(5, value.getSessionId());
      }
    };
    // There is no WHERE clause, so every session row is marked complete, whatever its end time.
    this.__preparedStmtOfUpdateSessionFinish = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update session set complete = 1";
      }
    };
    this.__preparedStmtOfUpdateSessionEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update session set end_time = ? where session_id = ?";
      }
    };
    this.__preparedStmtOfDeleteSessionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from session where session_id = ?";
      }
    };
  }

  /**
   * Positions 1 to 4 follow the column order of both the insert and the update statement; the
   * boolean is stored as 1 or 0.
   */
  private static void bindSession(SupportSQLiteStatement stmt, Session value) {
    stmt.bindString(1, value.getSessionId());
    stmt.bindLong(2, value.getStartTime());
    stmt.bindLong(3, value.getEndTime());
    stmt.bindLong(4, value.isComplete() ? 1 : 0);
  }

  @Override
  public void insertItem(Session data) {
    __db.beginTransaction();
    try {
      // If the insert throws, the transaction ends without being marked successful and the write
      // is rolled back.
      __insertionAdapterOfSession.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(Session... data) {
    __db.beginTransaction();
    try {
      // The whole array goes in one transaction: all the sessions are stored or none is.
      __insertionAdapterOfSession.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(Session... data) {
    __db.beginTransaction();
    try {
      // Each session is deleted by its id. An id that is not in the table deletes nothing and
      // raises no error.
      __deletionAdapterOfSession.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(Session... data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSession.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSessionFinish() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse whether or not the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionFinish.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSessionFinish.release(_stmt);
    }
  }

  @Override
  public void updateSessionEndTime(long endTime, String sessionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionEndTime.acquire();
    __db.beginTransaction();
    try {
      // Both parameters are bound again on every call, because the acquired statement may be the
      // reused one that still holds the previous call's values.
      _stmt.bindLong(1, endTime);
      // A null sessionId binds NULL. session_id = NULL matches no row, so the call changes
      // nothing.
      if (sessionId == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, sessionId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSessionEndTime.release(_stmt);
    }
  }

  @Override
  public void deleteSessionById(String sessionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSessionById.acquire();
    __db.beginTransaction();
    try {
      // As in the end-time update, a null id binds NULL and deletes no rows.
      if (sessionId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, sessionId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSessionById.release(_stmt);
    }
  }

  @Override
  public List<Session> getAllSession(int limit, int offset) {
    final String _sql = "select * from session limit ? offset ?";
    // The pool entry is sized for the two arguments bound below. With limit 20 and offset 40, for
    // example, up to 20 rows are returned after 40 are skipped; in SQLite a negative limit means
    // no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Session _item = new Session();
        _item.setSessionId(_cursor.getString(_cursorIndexOfSessionId));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
        // complete is stored as an integer, so any nonzero value reads back as true.
        _item.setComplete(_cursor.getInt(_cursorIndexOfComplete) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSessionCount() {
    final String _sql = "select count(*) from session";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // count(*) always yields exactly one row; the 0 fallback only covers a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
