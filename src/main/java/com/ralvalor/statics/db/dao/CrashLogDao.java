/*
 * Room DAO for crash log rows; it adds a lookup of every row that has one given session id.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.ralvalor.statics.db.dbFlow.CrashLog;

import java.util.List;

// DAO 类必须是接口或抽象类

@Dao
public interface CrashLogDao extends BaseDao<CrashLog> {

    @Query("select * from log where session_id =:sessionId")
    List<CrashLog> getCrashLogBySessionIds(String sessionId);

}
