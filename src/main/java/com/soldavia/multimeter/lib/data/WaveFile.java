/*
 * Defines one stored record as a Room table row and also as a list entry whose view type is read
 * through getItemType. Ten columns are persisted. The four @Ignore flags live only in memory, so
 * they are false again on every object read back from the table.
 */
package com.soldavia.multimeter.lib.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

@Entity(tableName = "WaveFile")
public class WaveFile implements MultiItemEntity, Serializable {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_TIME_LINE = 2;

    /**
     * An id of 0, the default for a new object, lets the database assign the next free id on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "time")
    public String time;

    @ColumnInfo(name = "remark")
    public String remark;

    @ColumnInfo(name = "cnt")
    public String cnt;

    @ColumnInfo(name = "max")
    public float max;

    @ColumnInfo(name = "min")
    public float min;

    @ColumnInfo(name = "avg")
    public float avg;

    @ColumnInfo(name = "peak")
    public float peak;


    /**
     * Stored as an integer column and read back through a short narrowed to byte.
     */
    @ColumnInfo(name = "type")
    public byte type;


    /**
     * Checked before isTimeLine in getItemType, so it wins when both are set.
     */
    @Ignore
    public boolean isTitle = false;

    @Ignore
    public boolean selected = false;

    @Ignore
    public boolean longClick = false;

    @Ignore
    public boolean isTimeLine = false;


    @Override
    public String toString() {
        // Prints the persisted columns plus isTitle and selected only.
        return "WaveFile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", remark='" + remark + '\'' +
                ", cnt='" + cnt + '\'' +
                ", max=" + max +
                ", min=" + min +
                ", avg=" + avg +
                ", peak=" + peak +
                ", type=" + type +
                ", isTitle=" + isTitle +
                ", selected=" + selected +
                '}';
    }

    @Override
    public int getItemType() {
        // isTitle is tested first, so an object with both flags true reports TYPE_TITLE (0); with
        // neither set it reports TYPE_ITEM (1).
        return isTitle ? TYPE_TITLE : isTimeLine ? TYPE_TIME_LINE : TYPE_ITEM;
    }
}
