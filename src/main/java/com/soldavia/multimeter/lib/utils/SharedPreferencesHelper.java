/*
 * Wraps one named SharedPreferences file, opened in private mode on every call, to store and read
 * string and int values by key. Each save uses commit, so it blocks until the value is written to
 * disk.
 */
package com.soldavia.multimeter.lib.utils;

import android.content.Context;

/**
 * SharedPreferences 管理
 */
public class SharedPreferencesHelper {

    Context cnt;
    String name;
    /**
     * Defaults to the "com.soldavia.multimeter" preferences file, so helpers built this way share
     * the same stored values.
     */
    public SharedPreferencesHelper(Context context){
        cnt = context;
        name = "com.soldavia.multimeter";
    }
    /**
     * _name selects the preferences file; helpers built with different names keep separate values.
     */
    public SharedPreferencesHelper(Context context,String _name){
        cnt = context;
        name = _name;
    }

    public void save(String key,String var){
        cnt.getSharedPreferences(name,Context.MODE_PRIVATE).edit().putString(key, var).commit();
    }

    public void save(String key,int var){
        cnt.getSharedPreferences(name,Context.MODE_PRIVATE).edit().putInt(key, var).commit();
    }

    public String get(String key){
        // Returns an empty string when the key has never been saved.
        return cnt.getSharedPreferences(name,Context.MODE_PRIVATE).getString(key, "");
    }

    public String get(String key,String default_){
        return cnt.getSharedPreferences(name,Context.MODE_PRIVATE).getString(key, default_);
    }

    public int getInt(String key,int default_){
        return cnt.getSharedPreferences(name,Context.MODE_PRIVATE).getInt(key, default_);
    }

}
