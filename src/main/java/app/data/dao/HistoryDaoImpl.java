package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Search history in the history table, read back with the newest entries first.
 */
@SuppressWarnings("unchecked")
public final class HistoryDaoImpl implements HistoryDao {
  public final k.o.i __db;

  public final k.o.c<HistoryEntity> __insertionAdapterOfHistoryEntity;

  public final k.o.n_2 __preparedStmtOfDeleteHistory;

  public HistoryDaoImpl(k.o.i __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new k.o.c<HistoryEntity>(__db) {
      @Override
      public String c() {
        // A row that collides on a unique key replaces the stored row instead of failing.
        return "INSERT OR REPLACE INTO `history` (`history`,`createTime`) VALUES (?,?)";
      }

      @Override
      public void a(k.q.a.f stmt, HistoryEntity value) {
        if (value.history == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.history);
        }
        stmt.a(2, value.createTime);
      }
    };
    this.__preparedStmtOfDeleteHistory = new k.o.n_2(__db) {
      @Override
      public String c() {
        // This clears all history; there is no per-entry delete here.
        final String _query = "delete from history";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<HistoryEntity>> getHistory() {
    final String _sql = "select * from history order by createTime desc";
    final k.o.k_2 _statement = k.o.k_2.a(_sql, 0);
    return __db.g().a(new String[]{"history"}, false, new Callable<List<HistoryEntity>>() {
      @Override
      public List<HistoryEntity> call() throws Exception {
        // The cursor is closed on every run, but the statement only in finalize(), so repeated
        // runs reuse one statement.
        final Cursor _cursor = k.o.q.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistory = k.b.k.v.a(_cursor, "history");
          final int _cursorIndexOfCreateTime = k.b.k.v.a(_cursor, "createTime");
          // An empty table gives an empty list, not null.
          final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryEntity _item;
            final String _tmpHistory;
            _tmpHistory = _cursor.getString(_cursorIndexOfHistory);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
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
        _statement.b();
      }
    });
  }
}
