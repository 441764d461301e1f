/*
 * Carries out each WaveFileDao operation on the given RoomDatabase. The constructor prepares an
 * insert, a delete and an update adapter plus a shared statement for the name-and-remark edit.
 * Each write method wraps its work in beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception thrown midway rolls it back. Each read method binds its
 * arguments into a pooled query, walks the cursor and copies a row's ten columns into a new
 * WaveFile, closing the cursor and releasing the query in a finally block.
 */
package com.soldavia.multimeter.lib.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldavia.multimeter.lib.data.WaveFile;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WaveFileDao_Impl implements WaveFileDao {
  // Every statement compiles against, and every transaction runs on, this one database.
  private final RoomDatabase __db;

  // Binds WaveFile objects into the INSERT used by insertAll.
  private final EntityInsertionAdapter __insertionAdapterOfWaveFile;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWaveFile;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWaveFile;

  // Reusable statement for updateField; each acquire is paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfUpdateField;

  public WaveFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaveFile = new EntityInsertionAdapter<WaveFile>(__db) {
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite picks a fresh rowid; any other id is
        // inserted as given and OR ABORT fails the statement if that id already exists. Example:
        // id 0 gets the next free id, while id 7 fails when row 7 is present.
        return "INSERT OR ABORT INTO `WaveFile`(`id`,`name`,`time`,`remark`,`cnt`,`max`,`min`,`avg`,`peak`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 10 follow the column list above; null strings are bound as SQL NULL
      // explicitly.
      public void bind(SupportSQLiteStatement stmt, WaveFile value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.time == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.time);
        }
        if (value.remark == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.remark);
        }
        if (value.cnt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.cnt);
        }
        // Floats widen to double for binding and are narrowed back to float on read.
        stmt.bindDouble(6, value.max);
        stmt.bindDouble(7, value.min);
        stmt.bindDouble(8, value.avg);
        stmt.bindDouble(9, value.peak);
        // The byte widens to a long, so a negative value keeps its sign.
        stmt.bindLong(10, value.type);
      }
    };
    this.__deletionAdapterOfWaveFile = new EntityDeletionOrUpdateAdapter<WaveFile>(__db) {
      public String createQuery() {
        // Only the primary key picks the row; the other fields of the passed object are not used.
        return "DELETE FROM `WaveFile` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, WaveFile value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfWaveFile = new EntityDeletionOrUpdateAdapter<WaveFile>(__db) {
      public String createQuery() {
        // Eleven placeholders: the first ten set every column, id included, and the eleventh
        // selects the row.
        return "UPDATE OR ABORT `WaveFile` SET `id` = ?,`name` = ?,`time` = ?,`remark` = ?,`cnt` = ?,`max` = ?,`min` = ?,`avg` = ?,`peak` = ?,`type` = ? WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, WaveFile value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.time == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.time);
        }
        if (value.remark == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.remark);
        }
        if (value.cnt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.cnt);
        }
        stmt.bindDouble(6, value.max);
        stmt.bindDouble(7, value.min);
        stmt.bindDouble(8, value.avg);
        stmt.bindDouble(9, value.peak);
        stmt.bindLong(10, value.type);
        // Binds the same id as position 1, so the key is rewritten to its own value and the row
        // keeps its id.
        stmt.bindLong(11, value.id);
      }
    };
    this.__preparedStmtOfUpdateField = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "UPDATE   WaveFile set name=?,remark=? where id=?";
        return _query;
      }
    };
  }

  // All objects in one call share a transaction; if one insert aborts, the exception skips
  // setTransactionSuccessful and endTransaction rolls back the ones inserted before it.
  public void insertAll(WaveFile... videos) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaveFile.insert(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id matches; when no row has that id nothing changes.
  public void delete(WaveFile user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfWaveFile.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites every persisted column of the row with video.id; the in-memory flags are not stored.
  public void update(WaveFile video) {
    __db.beginTransaction();
    try {
      __updateAdapterOfWaveFile.handle(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Touches just name and remark, so the other columns need not be loaded first.
  public void updateField(String name, String remark, int id) {
    // Acquired before the transaction and released in the finally block, so the statement is
    // returned even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateField.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      if (remark == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, remark);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      // When no row has that id no row changes, and the affected count is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateField.release(_stmt);
    }
  }

  // Returns every row, highest id first; an empty table yields an empty list, not null.
  public List<WaveFile> getAll() {
    final String _sql = "SELECT * FROM WaveFile order by id desc";
    // The 0 is the number of arguments this query binds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfPeak = _cursor.getColumnIndexOrThrow("peak");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Sized from the cursor's row count so the list does not grow while it is filled.
      final List<WaveFile> _result = new ArrayList<WaveFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WaveFile _item;
        // Each row gets a fresh object whose @Ignore flags keep their false defaults.
        _item = new WaveFile();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.cnt = _cursor.getString(_cursorIndexOfCnt);
        _item.max = _cursor.getFloat(_cursorIndexOfMax);
        _item.min = _cursor.getFloat(_cursorIndexOfMin);
        _item.avg = _cursor.getFloat(_cursorIndexOfAvg);
        _item.peak = _cursor.getFloat(_cursorIndexOfPeak);
        // type was written from a byte, so reading it as a short and narrowing gives back the same
        // value, e.g. -3 stays -3.
        _item.type = (byte) _cursor.getShort(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  public List<WaveFile> getAll(String name) {
    // The name sits between two % wildcards, so 'ab' matches 'xaby'; a % or _ inside name also
    // acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
    final String _sql = "SELECT * FROM WaveFile where name LIKE '%' || ? || '%' order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      // Concatenating NULL yields NULL in SQLite, so a null name matches no row and the list comes
      // back empty.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfPeak = _cursor.getColumnIndexOrThrow("peak");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<WaveFile> _result = new ArrayList<WaveFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WaveFile _item;
        _item = new WaveFile();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.cnt = _cursor.getString(_cursorIndexOfCnt);
        _item.max = _cursor.getFloat(_cursorIndexOfMax);
        _item.min = _cursor.getFloat(_cursorIndexOfMin);
        _item.avg = _cursor.getFloat(_cursorIndexOfAvg);
        _item.peak = _cursor.getFloat(_cursorIndexOfPeak);
        _item.type = (byte) _cursor.getShort(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public List<WaveFile> theSame(String name) {
    // Exact equality under SQLite's default binary comparison, so 'Ab' does not match 'ab'.
    final String _sql = "SELECT * FROM WaveFile where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // name = NULL is never true in SQL, so a null argument returns an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfPeak = _cursor.getColumnIndexOrThrow("peak");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<WaveFile> _result = new ArrayList<WaveFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WaveFile _item;
        _item = new WaveFile();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.cnt = _cursor.getString(_cursorIndexOfCnt);
        _item.max = _cursor.getFloat(_cursorIndexOfMax);
        _item.min = _cursor.getFloat(_cursorIndexOfMin);
        _item.avg = _cursor.getFloat(_cursorIndexOfAvg);
        _item.peak = _cursor.getFloat(_cursorIndexOfPeak);
        _item.type = (byte) _cursor.getShort(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public List<WaveFile> theSameUpdate(String name, int id) {
    // Same as theSame but skips the row with the given id, so a record being renamed is not
    // counted as its own duplicate. Example: rows 3 and 8 both named 'a', asked with ('a', 3),
    // return only row 8.
    final String _sql = "SELECT * FROM WaveFile where name = ? and id!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    // The int id widens to a long for binding at position 2.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfPeak = _cursor.getColumnIndexOrThrow("peak");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<WaveFile> _result = new ArrayList<WaveFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WaveFile _item;
        _item = new WaveFile();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.cnt = _cursor.getString(_cursorIndexOfCnt);
        _item.max = _cursor.getFloat(_cursorIndexOfMax);
        _item.min = _cursor.getFloat(_cursorIndexOfMin);
        _item.avg = _cursor.getFloat(_cursorIndexOfAvg);
        _item.peak = _cursor.getFloat(_cursorIndexOfPeak);
        _item.type = (byte) _cursor.getShort(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public List<WaveFile> getAll(int pageRow, int startIndex) {
    // pageRow binds to LIMIT and startIndex to OFFSET, in that order. Example: pageRow 20 and
    // startIndex 40 skip the 40 highest ids and return the next 20; an offset past the last row
    // gives an empty list.
    final String _sql = "SELECT * FROM WaveFile order by id desc LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageRow);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
      final int _cursorIndexOfCnt = _cursor.getColumnIndexOrThrow("cnt");
      final int _cursorIndexOfMax = _cursor.getColumnIndexOrThrow("max");
      final int _cursorIndexOfMin = _cursor.getColumnIndexOrThrow("min");
      final int _cursorIndexOfAvg = _cursor.getColumnIndexOrThrow("avg");
      final int _cursorIndexOfPeak = _cursor.getColumnIndexOrThrow("peak");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<WaveFile> _result = new ArrayList<WaveFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WaveFile _item;
        _item = new WaveFile();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.time = _cursor.getString(_cursorIndexOfTime);
        _item.remark = _cursor.getString(_cursorIndexOfRemark);
        _item.cnt = _cursor.getString(_cursorIndexOfCnt);
        _item.max = _cursor.getFloat(_cursorIndexOfMax);
        _item.min = _cursor.getFloat(_cursorIndexOfMin);
        _item.avg = _cursor.getFloat(_cursorIndexOfAvg);
        _item.peak = _cursor.getFloat(_cursorIndexOfPeak);
        _item.type = (byte) _cursor.getShort(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public void deleteByIds(int[] ids) {
    // The SQL is rebuilt on each call because the placeholder count equals ids.length, e.g. {3, 7,
    // 9} gives in (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM WaveFile where id in (");
    // A null array throws NullPointerException here, before any statement is compiled.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh rather than taken from a shared statement, since the text varies with the
    // array size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are 1-based, so the first id binds at position 1 and the last at ids.length.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Only execution runs inside the transaction; compiling and binding happen before it begins.
    __db.beginTransaction();
    try {
      // Ids with no matching row are passed over without error, and a repeated id matches the same
      // row once.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
