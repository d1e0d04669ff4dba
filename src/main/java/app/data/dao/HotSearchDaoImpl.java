package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Hot search terms, stored with an orderNum that fixes the order in which reads return them.
 */
@SuppressWarnings("unchecked")
public final class HotSearchDaoImpl implements HotSearchDao {
  public final k.o.i __db;

  public final k.o.c<HotSearchEntity> __insertionAdapterOfHotSearchEntity;

  public final k.o.n_2 __preparedStmtOfDeleteHotSearch;

  public HotSearchDaoImpl(k.o.i __db) {
    this.__db = __db;
    this.__insertionAdapterOfHotSearchEntity = new k.o.c<HotSearchEntity>(__db) {
      @Override
      public String c() {
        // A row that collides on a unique key replaces the stored row instead of failing.
        return "INSERT OR REPLACE INTO `hot_search` (`text`,`orderNum`) VALUES (?,?)";
      }

      @Override
      public void a(k.q.a.f stmt, HotSearchEntity value) {
        if (value.text == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.text);
        }
        stmt.a(2, value.orderNum);
      }
    };
    this.__preparedStmtOfDeleteHotSearch = new k.o.n_2(__db) {
      @Override
      public String c() {
        // This deletes every hot search row; there is no WHERE clause.
        final String _query = "delete from hot_search";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<HotSearchEntity>> getHotSearches() {
    // Terms come back in ascending orderNum. Ties come back in no fixed order.
    final String _sql = "select * from hot_search order by orderNum asc";
    final k.o.k_2 _statement = k.o.k_2.a(_sql, 0);
    return __db.g().a(new String[]{"hot_search"}, false, new Callable<List<HotSearchEntity>>() {
      @Override
      public List<HotSearchEntity> call() throws Exception {
        // The cursor is closed on every run, but the statement stays open until finalize(), so all
        // runs share it.
        final Cursor _cursor = k.o.q.b.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfText = k.b.k.v.a(_cursor, "text");
          final int _cursorIndexOfOrderNum = k.b.k.v.a(_cursor, "orderNum");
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
        _statement.b();
      }
    });
  }
}
