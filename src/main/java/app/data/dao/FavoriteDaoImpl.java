/*
 * Stores and reads two kinds of favorites, cloud items in favorite_cloud and magnet items in
 * favorite_magnet, against the RoomDatabase passed in at construction. Each item is flattened into
 * one table row next to a createTime value taken from the record's timestamp, and read back into a
 * record whose item may be null. Saves and deletes run synchronously inside a database
 * transaction, using insertion adapters and reusable delete statements built once in the
 * constructor. Reads return LiveData whose query runs again whenever the InvalidationTracker
 * reports a change to the queried table, so a save or delete made through this class refreshes any
 * active observer.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velnoza.yisou.bean.CloudItem;
import com.velnoza.yisou.bean.MagnetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every field is final and set once in the constructor; the adapters and shared statements hold
 * SQL that each call reuses instead of preparing it again.
 */
@SuppressWarnings("unchecked")
public final class FavoriteDaoImpl implements FavoriteDao {
  /**
   * The database that every statement, transaction and LiveData query below runs against.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CloudItemRecord> __insertionAdapterOfCloudItemRecord;

  public final EntityInsertionAdapter<MagnetItemRecord> __insertionAdapterOfMagnetItemRecord;

  /**
   * Used by deleteFavoriteCloud, which must pair each acquire() with a release() so the one
   * compiled statement can be handed out again; that method releases it in its finally block.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteFavoriteCloud;

  public final SharedSQLiteStatement __preparedStmtOfDeleteFavoriteMagnet;

  /**
   * No SQL runs in the constructor; the holders built here execute only when the methods below use
   * them.
   */
  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudItemRecord = new EntityInsertionAdapter<CloudItemRecord>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing row on a key or unique constraint
        // replaces that row instead of failing the insert and rolling back the save.
        return "INSERT OR REPLACE INTO `favorite_cloud` (`createTime`,`title`,`href`,`size`,`time`,`source`,`type`,`cloudUrl`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudItemRecord value) {
        stmt.bindLong(1, value.timestamp);
        final CloudItem _item = value.getItem();
        // A null item writes every item column with bindNull. The readers below turn
        // that pattern back into a null item.
        if (_item != null) {
          if (_item.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _item.getTitle());
          }
          if (_item.getHref() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _item.getHref());
          }
          if (_item.getSize() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _item.getSize());
          }
          if (_item.getTime() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _item.getTime());
          }
          if (_item.getSource() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _item.getSource());
          }
          // type is a primitive int bound with bindLong, so any non-null item leaves column 7
          // non-NULL; an item whose six string fields are all null still reads back as an item,
          // not as null.
          stmt.bindLong(7, _item.getType());
          if (_item.getCloudUrl() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _item.getCloudUrl());
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
      }
    };
    this.__insertionAdapterOfMagnetItemRecord = new EntityInsertionAdapter<MagnetItemRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `favorite_magnet` (`createTime`,`title`,`href`,`size`,`time`,`type`,`magnet`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MagnetItemRecord value) {
        // Magnet layout: positions 1 to 7 match createTime, title, href, size, time, type, magnet;
        // there is no source column, so type sits at 6 rather than 7.
        stmt.bindLong(1, value.timestamp);
        final MagnetItem _item = value.getItem();
        if (_item != null) {
          if (_item.getTitle() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _item.getTitle());
          }
          if (_item.getHref() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _item.getHref());
          }
          if (_item.getSize() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _item.getSize());
          }
          if (_item.getTime() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _item.getTime());
          }
          // As in the cloud adapter, the int type keeps column 6 non-NULL for every non-null item,
          // which is what lets the readers tell a real item from the all-NULL pattern.
          stmt.bindLong(6, _item.getType());
          if (_item.getMagnet() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _item.getMagnet());
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    this.__preparedStmtOfDeleteFavoriteCloud = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every favorite_cloud row whose href equals the bound value is removed, so several rows
        // sharing one href all go at once.
        final String _query = "delete from favorite_cloud where href=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavoriteMagnet = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row is removed only when both title and magnet equal the bound pair.
        final String _query = "delete from favorite_magnet where title=? and magnet=?";
        return _query;
      }
    };
  }

  @Override
  public void saveFavoriteCloud(final CloudItemRecord record) {
    // Throws if the calling thread is inside a suspending (coroutine) transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its statement, binds the record and executes the insert; if that
      // throws, setTransactionSuccessful is skipped and endTransaction rolls the insert back.
      __insertionAdapterOfCloudItemRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveFavoriteMagnet(final MagnetItemRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagnetItemRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavoriteCloud(final String href) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavoriteCloud.acquire();
    int _argIndex = 1;
    // A null href is bound as SQL NULL; since NULL = NULL is never true in SQL, such a call
    // deletes no row.
    if (href == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, href);
    }
    // Binding happens before the transaction opens and only execution is inside it; the finally
    // block both ends the transaction and returns the statement for reuse, even when the delete
    // throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavoriteCloud.release(_stmt);
    }
  }

  @Override
  public void deleteFavoriteMagnet(final String title, final String magnet) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavoriteMagnet.acquire();
    int _argIndex = 1;
    // As with href, a null title or magnet binds NULL, so that side of the AND is false for every
    // row and nothing is deleted.
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (magnet == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, magnet);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavoriteMagnet.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CloudItemRecord>> getFavoriteClouds() {
    // Newest first: a favorite with createTime 200 is listed before one with 100.
    final String _sql = "select * from favorite_cloud order by createTime DESC";
    // The 0 is the count of bound arguments; the query comes from RoomSQLiteQuery's shared pool
    // and goes back only in finalize, not after each run of call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array is what the tracker watches, and false runs call() without wrapping the read
    // in a transaction; each time favorite_cloud changes while the LiveData is active, call()
    // builds a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_cloud"}, false, new Callable<List<CloudItemRecord>>() {
      @Override
      public List<CloudItemRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so their position in select * does not matter; a missing
          // column throws instead of reading the wrong one.
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCloudUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudUrl");
          // getCount sizes the list up front; an empty table gives an empty list, never null.
          final List<CloudItemRecord> _result = new ArrayList<CloudItemRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CloudItemRecord _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfCreateTime);
            final CloudItem _tmpItem;
            // The item is null only when all seven item columns are NULL, the pattern the cloud
            // adapter writes for a null item; one non-NULL column, such as a type of 0, is enough
            // to build a CloudItem.
            if (! (_cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHref) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCloudUrl))) {
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpHref;
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
              final String _tmpSize;
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
              final String _tmpTime;
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
              final String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpCloudUrl;
              _tmpCloudUrl = _cursor.getString(_cursorIndexOfCloudUrl);
              _tmpItem = new CloudItem(_tmpTitle,_tmpHref,_tmpSize,_tmpTime,_tmpSource,_tmpType,_tmpCloudUrl);
            }  else  {
              _tmpItem = null;
            }
            // Every row yields a record even when its item is null, so the list has as many
            // entries as the table has rows.
            _item = new CloudItemRecord(_tmpItem,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query once the callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<MagnetItemRecord>> getFavoriteMagnets() {
    final String _sql = "select * from favorite_magnet order by createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_magnet"}, false, new Callable<List<MagnetItemRecord>>() {
      @Override
      public List<MagnetItemRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
          final List<MagnetItemRecord> _result = new ArrayList<MagnetItemRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MagnetItemRecord _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfCreateTime);
            final MagnetItem _tmpItem;
            // Same all-NULL test over the six magnet columns; with the adapter's int type, only a
            // null item produces it.
            if (! (_cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHref) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfMagnet))) {
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpHref;
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
              final String _tmpSize;
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
              final String _tmpTime;
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpMagnet;
              _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
              _tmpItem = new MagnetItem(_tmpTitle,_tmpHref,_tmpSize,_tmpTime,_tmpType,_tmpMagnet);
            }  else  {
              _tmpItem = null;
            }
            _item = new MagnetItemRecord(_tmpItem,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is returned when this callable is finalized rather than at the end of
      // call(), because the LiveData may run the same query again on each table change.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<CloudItemRecord> getFavoriteCloud(final String href) {
    final String _sql = "select * from favorite_cloud where href=?";
    // The argument count 1 matches the single placeholder; href is bound once here and the same
    // binding serves every rerun of call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null href binds NULL, so href=? matches no row and the LiveData yields null.
    if (href == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, href);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_cloud"}, false, new Callable<CloudItemRecord>() {
      @Override
      public CloudItemRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCloudUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudUrl");
          final CloudItemRecord _result;
          // Only the first row is read, and no row gives a null result; the query has no ORDER BY,
          // so if several rows share the href, which one comes first is not fixed by this SQL.
          if(_cursor.moveToFirst()) {
            final CloudItem _tmpItem;
            if (! (_cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHref) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCloudUrl))) {
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpHref;
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
              final String _tmpSize;
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
              final String _tmpTime;
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
              final String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpCloudUrl;
              _tmpCloudUrl = _cursor.getString(_cursorIndexOfCloudUrl);
              _tmpItem = new CloudItem(_tmpTitle,_tmpHref,_tmpSize,_tmpTime,_tmpSource,_tmpType,_tmpCloudUrl);
            }  else  {
              _tmpItem = null;
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfCreateTime);
            _result = new CloudItemRecord(_tmpItem,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<MagnetItemRecord> getFavoriteMagnet(final String title, final String magnet) {
    // Both placeholders must match, so a null title or magnet makes the AND false for every row.
    final String _sql = "select * from favorite_magnet where title=? and magnet=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (magnet == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, magnet);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"favorite_magnet"}, false, new Callable<MagnetItemRecord>() {
      @Override
      public MagnetItemRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMagnet = CursorUtil.getColumnIndexOrThrow(_cursor, "magnet");
          final MagnetItemRecord _result;
          // Same first-row rule as getFavoriteCloud: no matching row gives null.
          if(_cursor.moveToFirst()) {
            final MagnetItem _tmpItem;
            if (! (_cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHref) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfMagnet))) {
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpHref;
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
              final String _tmpSize;
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
              final String _tmpTime;
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpMagnet;
              _tmpMagnet = _cursor.getString(_cursorIndexOfMagnet);
              _tmpItem = new MagnetItem(_tmpTitle,_tmpHref,_tmpSize,_tmpTime,_tmpType,_tmpMagnet);
            }  else  {
              _tmpItem = null;
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfCreateTime);
            _result = new MagnetItemRecord(_tmpItem,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
