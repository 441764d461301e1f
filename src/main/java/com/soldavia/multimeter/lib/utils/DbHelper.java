/*
 * Builds the Room database "oscill_db" on the application context, allowing main-thread queries.
 * Each call builds a new instance.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;

import androidx.room.Room;

import com.soldavia.multimeter.lib.db.AppDatabase;

public class DbHelper {
    public static AppDatabase getDb(Context mContext) {
        return Room.databaseBuilder(mContext.getApplicationContext(),
                AppDatabase.class, "oscill_db").allowMainThreadQueries().build();
    }
}
