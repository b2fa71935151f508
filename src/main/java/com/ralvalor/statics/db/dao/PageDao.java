/*
 * Room DAO for page rows; it adds a query that returns every page belonging to any session id in a
 * list.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.ralvalor.statics.db.dbFlow.Page;

import java.util.List;

@Dao
public interface PageDao extends BaseDao<Page> {

    @Query("select * from page where session_id in (:sessionIds)")
    List<Page> getPagesBySessionIds(List<String> sessionIds);

}
