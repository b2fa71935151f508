/*
 * Room DAO for session rows: paged reads, a count, marking every session complete, storing one
 * session's end time and deleting one session by its id.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.ralvalor.statics.db.dbFlow.Session;

import java.util.List;

@Dao
public interface SessionDao extends BaseDao<Session> {

    @Query("select * from session limit :limit offset :offset")
    List<Session> getAllSession(int limit, int offset);

    @Query("select count(*) from session")
    int getSessionCount();

    @Query("update session set complete = 1")
    void updateSessionFinish();

    @Query("update session set end_time = :endTime where session_id = :sessionId")
    void updateSessionEndTime(long endTime, String sessionId);

    @Query("delete from session where session_id = :sessionId")
    void deleteSessionById(String sessionId);

}
