/*
 * Generic Room DAO shared by the entity DAOs: inserts and updates replace on conflict, and bulk
 * insert, delete and update accept any number of items, including none.
 */
package com.ralvalor.statics.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Update;

@Dao
public interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertItem(T data);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertItems(T... data);

    @Delete
    void deleteItem(T... data);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateItem(T... data);

}
