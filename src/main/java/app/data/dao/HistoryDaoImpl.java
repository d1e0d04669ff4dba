/*
 * Keeps search history in the history table: saveHistory inserts or replaces one entry with its
 * createTime, clearHistory deletes every row, and getHistory returns LiveData that re-reads the
 * whole table, newest first, whenever the InvalidationTracker reports a change to it. Writes run
 * synchronously inside a transaction that rolls back if the statement throws.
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
public final class HistoryDaoImpl implements HistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HistoryEntity> __insertionAdapterOfHistoryEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteHistory;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an entry that clashes with an existing row on a key or unique
        // constraint replaces that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `history` (`history`,`createTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        if (value.history == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.history);
        }
        stmt.bindLong(2, value.createTime);
      }
    };
    this.__preparedStmtOfDeleteHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so one statement removes every history row.
        final String _query = "delete from history";
        return _query;
      }
    };
  }

  @Override
  public void saveHistory(final HistoryEntity history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryEntity.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearHistory() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistory.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after endTransaction, so the shared statement is freed for the next
      // clear even when the delete throws.
      __preparedStmtOfDeleteHistory.release(_stmt);
    }
  }

  @Override
  public LiveData<List<HistoryEntity>> getHistory() {
    // Newest first: an entry with createTime 300 is listed before one with 250.
    final String _sql = "select * from history order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because only history is watched, changes to other tables do not rerun this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"history"}, false, new Callable<List<HistoryEntity>>() {
      @Override
      public List<HistoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "history");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryEntity _item;
            final String _tmpHistory;
            _tmpHistory = _cursor.getString(_cursorIndexOfHistory);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            // One entity per row; an empty table gives an empty list.
            _item = new HistoryEntity(_tmpHistory,_tmpCreateTime);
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
