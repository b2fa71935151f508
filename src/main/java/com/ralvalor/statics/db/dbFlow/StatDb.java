/*
 * Room database over the four statistics tables, reached through a process-wide singleton.
 * getInstance uses double-checked locking on a volatile field, so concurrent first calls build
 * only one instance. The application context is passed to Room, so no Activity is held.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.ralvalor.statics.db.dao.CrashLogDao;
import com.ralvalor.statics.db.dao.CustomEventDao;
import com.ralvalor.statics.db.dao.PageDao;
import com.ralvalor.statics.db.dao.SessionDao;

/**
 * 统计数据库,进程内只打开一次
 */
@Database(entities = {CrashLog.class, CustomEvent.class, Page.class, Session.class}, version = 1, exportSchema = false)
public abstract class StatDb extends RoomDatabase {

    private static final String DB_NAME = "stat.db";

    private static volatile StatDb instance;

    public static StatDb getInstance(Context context) {
        if (instance == null) {
            synchronized (StatDb.class) {
                if (instance == null) {
                    // Room finds StatDb_Impl by class name. Without allowMainThreadQueries, DAO
                    // calls made on the main thread throw, so callers must run them elsewhere.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StatDb.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract CrashLogDao crashLogDao();

    public abstract CustomEventDao customEventDao();

    public abstract PageDao pageDao();

    public abstract SessionDao sessionDao();
}
