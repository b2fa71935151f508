/*
 * Room DAO implementation for the page table, written by hand in the form Room generates, since
 * Room's annotation processor cannot run beside the committed implementations. The column order in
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

import com.ralvalor.statics.db.dbFlow.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PageDao against the page table. Each of the four write methods runs in its own
 * transaction, and one query loads the pages for a set of session ids. The three entity adapters
 * are created once in the constructor and reused for every call.
 */
public class PageDao_Impl implements PageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPage;

  public PageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPage = new EntityInsertionAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new autoincrement key. A
        // Page with default id 0 therefore gets the next id, while a Page with id 7 replaces row 7
        // through OR REPLACE.
        return "INSERT OR REPLACE INTO `page`(`id`,`session_id`,`session_start_time`,`page_id`,`page_name`,`ts`,`duration`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        bindPage(stmt, value);
      }
    };
    this.__deletionAdapterOfPage = new EntityDeletionOrUpdateAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `page` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        // The delete matches on the primary key alone; the Page's other fields play no part.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPage = new EntityDeletionOrUpdateAdapter<Page>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `page` SET `id` = ?,`session_id` = ?,`session_start_time` = ?,`page_id` = ?,`page_name` = ?,`ts` = ?,`duration` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Page value) {
        // Positions 1 to 8 come from bindPage. Position 9 is the WHERE key, bound to the same id
        // as the SET id, so the row keeps its key.
        bindPage(stmt, value);
        stmt.bindLong(9, value.getId());
      }
    };
  }

  /**
   * Shared binder for the insert and update statements, whose column lists both run in this order
   * at positions 1 to 8. Null strings are bound with bindNull so the column stores NULL. Numeric
   * fields are always bound as longs, including the int type.
   */
  private static void bindPage(SupportSQLiteStatement stmt, Page value) {
    stmt.bindLong(1, value.getId());
    if (value.getSessionId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getSessionId());
    }
    stmt.bindLong(3, value.getSessionStartTime());
    if (value.getPageId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getPageId());
    }
    if (value.getPageName() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPageName());
    }
    stmt.bindLong(6, value.getTs());
    stmt.bindLong(7, value.getDuration());
    stmt.bindLong(8, value.getType());
  }

  @Override
  public void insertItem(Page data) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPage.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(Page... data) {
    __db.beginTransaction();
    try {
      // Every page in the array is written in one transaction, so either all the rows are stored
      // or none is.
      __insertionAdapterOfPage.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(Page... data) {
    __db.beginTransaction();
    try {
      // A Page whose id is not in the table deletes nothing and raises no error.
      __deletionAdapterOfPage.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(Page... data) {
    __db.beginTransaction();
    try {
      // Each page is updated by its own id inside the single transaction, so one failure rolls
      // back the whole batch.
      __updateAdapterOfPage.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Page> getPagesBySessionIds(List<String> sessionIds) {
    // The IN list is built at run time because the number of placeholders depends on the list
    // size. Three ids, for example, give "select * from page where session_id in (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from page where session_id in (");
    // sessionIds must not be null, because size() is called on it directly. An empty list produces
    // no placeholders and binds nothing.
    final int _inputSize = sessionIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    // SQL arguments are numbered from 1, in the list's iteration order.
    int _argIndex = 1;
    for (String _item : sessionIds) {
      // A null id is bound as NULL. SQL IN never matches NULL, so a null id adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the mapping does not depend on the column
      // order of select *. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfSessionStartTime = _cursor.getColumnIndexOrThrow("session_start_time");
      final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("page_id");
      final int _cursorIndexOfPageName = _cursor.getColumnIndexOrThrow("page_name");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("ts");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // getCount only presizes the list; rows are added as the cursor advances.
      final List<Page> _result = new ArrayList<Page>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Page _item_1 = new Page();
        _item_1.setId(_cursor.getLong(_cursorIndexOfId));
        _item_1.setSessionId(_cursor.getString(_cursorIndexOfSessionId));
        _item_1.setSessionStartTime(_cursor.getLong(_cursorIndexOfSessionStartTime));
        _item_1.setPageId(_cursor.getString(_cursorIndexOfPageId));
        _item_1.setPageName(_cursor.getString(_cursorIndexOfPageName));
        _item_1.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item_1.setDuration(_cursor.getLong(_cursorIndexOfDuration));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is returned to Room's pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
