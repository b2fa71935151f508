/*
 * Room DAO for custom event rows; it adds a query that returns every event belonging to any
 * session id in a list.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.ralvalor.statics.db.dbFlow.CustomEvent;

import java.util.List;

@Dao
public interface CustomEventDao extends BaseDao<CustomEvent> {

    @Query("select * from custom_event where session_id in (:sessionIds)")
    List<CustomEvent> getCustomEventBySessionIds(List<String> sessionIds);

}
