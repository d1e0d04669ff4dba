/*
 * Holds an ordered list of hot search terms in hot_search. saveHotSearch writes a whole list
 * through one insertion adapter inside a single transaction, clearHotSearch deletes every row, and
 * getHotSearches returns LiveData that re-reads the table in ascending orderNum whenever the
 * InvalidationTracker reports a change to it.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class HotSearchDaoImpl implements HotSearchDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HotSearchEntity> __insertionAdapterOfHotSearchEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteHotSearch;

  public HotSearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHotSearchEntity = new EntityInsertionAdapter<HotSearchEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order text, orderNum matches bind positions 1 and 2 below.
        return "INSERT OR REPLACE INTO `hot_search` (`text`,`orderNum`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HotSearchEntity value) {
        if (value.text == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.text);
        }
        // orderNum is a primitive and is always bound; it sets the read order, so terms saved with
        // orderNum 1, 2 and 3 come back in that sequence.
        stmt.bindLong(2, value.orderNum);
      }
    };
    this.__preparedStmtOfDeleteHotSearch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from hot_search";
        return _query;
      }
    };
  }

  @Override
  public void saveHotSearch(final List<HotSearchEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter inserts each element in turn; if any insert throws, setTransactionSuccessful
      // is skipped and endTransaction also discards the rows already inserted from the same list.
      __insertionAdapterOfHotSearchEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearHotSearch() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHotSearch.acquire();
    __db.beginTransaction();
    try {
      // Deletes all rows in one statement; released after the transaction in finally even if it
      // throws.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHotSearch.release(_stmt);
    }
  }

  @Override
  public LiveData<List<HotSearchEntity>> getHotSearches() {
    // Ascending: orderNum 1 precedes 2; rows with equal orderNum have no fixed relative order from
    // this SQL.
    final String _sql = "select * from hot_search order by orderNum asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"hot_search"}, false, new Callable<List<HotSearchEntity>>() {
      @Override
      public List<HotSearchEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          // An empty table yields an empty list, not null.
          final List<HotSearchEntity> _result = new ArrayList<HotSearchEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HotSearchEntity _item;
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final int _tmpOrderNum;
            _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
            _item = new HotSearchEntity(_tmpText,_tmpOrderNum);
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
}
