/*
 * Room database at schema version 1 with a single table for WaveFile rows, handing out its DAO.
 */
package com.soldavia.multimeter.lib.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldavia.multimeter.lib.data.WaveFile;

@Database(entities = {WaveFile.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract WaveFileDao waveFileDao();

}
