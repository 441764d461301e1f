/*
 * Declares the SQL operations on the WaveFile table: whole-row insert, delete and update, a
 * name-and-remark edit, name lookups, and listings ordered newest id first.
 */
package com.soldavia.multimeter.lib.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.soldavia.multimeter.lib.data.WaveFile;

import java.util.List;

@Dao
public  interface WaveFileDao {
    @Insert//插入
    void insertAll(WaveFile... videos);

    @Delete//删除
    void delete(WaveFile user);

    @Update//更新
    void update(WaveFile video);

    /**
     * Changes only name and remark of the row with that id; arguments bind in the order name,
     * remark, id.
     */
    @Query("UPDATE   WaveFile set name=?,remark=? where id=?")
    void updateField(String name, String remark, int id);

    @Query("SELECT * FROM WaveFile order by id desc")
    List<WaveFile> getAll();

    @Query("SELECT * FROM WaveFile where name = :name")
    List<WaveFile> theSame(String name);

    /**
     * Finds other rows already using a name while ignoring the row being edited.
     */
    @Query("SELECT * FROM WaveFile where name = :name and id!=:id")
    List<WaveFile> theSameUpdate(String name, int id);

    @Query("SELECT * FROM WaveFile where name LIKE '%' || :name || '%' order by id desc")
    List<WaveFile> getAll(String name);

    /**
     * Example: pageRow 20 and startIndex 40 give the 41st to 60th rows by descending id.
     */
    @Query("SELECT * FROM WaveFile order by id desc LIMIT :pageRow OFFSET :startIndex")
    List<WaveFile> getAll(int pageRow, int startIndex);


    @Query("DELETE FROM WaveFile where id in (:ids) ")
    void deleteByIds(int[] ids);

}
