/*
 * Room DAO implementation for the custom_event table. Prepared adapters bind each CustomEvent to
 * insert, delete and update statements, and every write runs in its own transaction on the shared
 * RoomDatabase. The session query builds its IN list at call time. Reads copy each cursor row into
 * a fresh CustomEvent and always close the cursor and release the statement. The column order in
 * each statement must match the bind positions used with it.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.ralvalor.statics.db.dbFlow.CustomEvent;

import java.util.ArrayList;
import java.util.List;

public class CustomEventDao_Impl implements CustomEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCustomEvent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCustomEvent;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCustomEvent;

  public CustomEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomEvent = new EntityInsertionAdapter<CustomEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) maps an id of 0 to NULL, so a new event gets an id assigned by SQLite,
        // while an existing id replaces that row.
        return "INSERT OR REPLACE INTO `custom_event`(`id`,`session_id`,`page_id`,`page_name`,`event_time`,`event_id`,`content`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomEvent value) {
        // Positions 2 to 7 follow createQuery's column order, and every text column, including
        // event_time, may be bound as NULL.
        stmt.bindLong(1, value.getId());
        if (value.getSessionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionId());
        }
        if (value.getPageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPageId());
        }
        if (value.getPageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPageName());
        }
        if (value.getEventTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEventTime());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEventId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
      }
    };
    this.__deletionAdapterOfCustomEvent = new EntityDeletionOrUpdateAdapter<CustomEvent>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id only; the other fields of the passed event are ignored.
        return "DELETE FROM `custom_event` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomEvent value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCustomEvent = new EntityDeletionOrUpdateAdapter<CustomEvent>(__db) {
      @Override
      public String createQuery() {
        // Position 8 repeats the id as the WHERE key, so the row is found by its current id and
        // rewritten with the same id.
        return "UPDATE OR REPLACE `custom_event` SET `id` = ?,`session_id` = ?,`page_id` = ?,`page_name` = ?,`event_time` = ?,`event_id` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomEvent value) {
        // Same order as the insert binding, with the id bound once more at position 8 for the
        // WHERE clause.
        stmt.bindLong(1, value.getId());
        if (value.getSessionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionId());
        }
        if (value.getPageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPageId());
        }
        if (value.getPageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPageName());
        }
        if (value.getEventTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEventTime());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEventId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void insertItem(CustomEvent data) {
    // If insert throws, the transaction is never marked successful and endTransaction rolls it
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomEvent.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(CustomEvent... data) {
    __db.beginTransaction();
    try {
      // The varargs insert runs every item in one transaction, so one failure discards the whole
      // batch.
      __insertionAdapterOfCustomEvent.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(CustomEvent... data) {
    __db.beginTransaction();
    try {
      // handleMultiple deletes each item by id within the enclosing transaction, and any exception
      // undoes all of the deletions.
      __deletionAdapterOfCustomEvent.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(CustomEvent... data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCustomEvent.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CustomEvent> getCustomEventBySessionIds(List<String> sessionIds) {
    // The SQL is built on each call because the number of placeholders equals the list size; for
    // example, three ids give "in (?,?,?)" and an argument count of 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from custom_event where session_id in (");
    // sessionIds must not be null, since size() is called on it; an empty list gives "in ()",
    // which SQLite accepts and which matches nothing.
    final int _inputSize = sessionIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is 0 plus the list size, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind positions start at 1 and advance once per item, so each id fills one placeholder in
    // order; a null item is bound as NULL and matches no row.
    int _argIndex = 1;
    for (String _item : sessionIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once by name, so a missing column fails before any row is
      // read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("page_id");
      final int _cursorIndexOfPageName = _cursor.getColumnIndexOrThrow("page_name");
      final int _cursorIndexOfEventTime = _cursor.getColumnIndexOrThrow("event_time");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("event_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      // Presized from the row count, so the list does not grow while rows are copied.
      final List<CustomEvent> _result = new ArrayList<CustomEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomEvent _item_1;
        _item_1 = new CustomEvent();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item_1.setSessionId(_tmpSessionId);
        final String _tmpPageId;
        _tmpPageId = _cursor.getString(_cursorIndexOfPageId);
        _item_1.setPageId(_tmpPageId);
        final String _tmpPageName;
        _tmpPageName = _cursor.getString(_cursorIndexOfPageName);
        _item_1.setPageName(_tmpPageName);
        final String _tmpEventTime;
        _tmpEventTime = _cursor.getString(_cursorIndexOfEventTime);
        _item_1.setEventTime(_tmpEventTime);
        final String _tmpEventId;
        _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        _item_1.setEventId(_tmpEventId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item_1.setContent(_tmpContent);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even if reading throws: the cursor is closed first, then the statement is returned to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
