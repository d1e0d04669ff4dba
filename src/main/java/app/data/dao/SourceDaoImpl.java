package app.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the source_cloud, source_magnet and forbidden tables. Every read runs on the
 * calling thread and returns a new list.
 */
@SuppressWarnings("unchecked")
public final class SourceDaoImpl implements SourceDao {
    public final k.o.i __db;

    public final k.o.c<CloudSourceEntity> __insertionAdapterOfCloudSourceEntity;

    public final k.o.c<MagnetSourceEntity> __insertionAdapterOfMagnetSourceEntity;

    public final k.o.n_2 __preparedStmtOfClearCloud;

    public final k.o.n_2 __preparedStmtOfClearMagnet;

    public SourceDaoImpl(k.o.i __db) {
        this.__db = __db;
        this.__insertionAdapterOfCloudSourceEntity = new k.o.c<CloudSourceEntity>(__db) {
            @Override
            public String c() {
                // With OR REPLACE, a row that collides on a unique key replaces the stored row
                // instead of failing.
                return "INSERT OR REPLACE INTO `source_cloud` (`cloudID`,`name`,`orderNum`) VALUES (?,?,?)";
            }

            @Override
            public void a(k.q.a.f stmt, CloudSourceEntity value) {
                // Parameter positions 1 to 3 follow the column list in c(). Reordering only one
                // side binds values to the wrong columns.
                stmt.a(1, value.getCloudID());
                // name is the only field with a null check here. A null name takes the
                // one-argument form.
                if (value.name == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.name);
                }
                stmt.a(3, value.orderNum);
            }
        };
        this.__insertionAdapterOfMagnetSourceEntity = new k.o.c<MagnetSourceEntity>(__db) {
            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `source_magnet` (`sourceID`,`name`,`orderNum`) VALUES (?,?,?)";
            }

            @Override
            public void a(k.q.a.f stmt, MagnetSourceEntity value) {
                stmt.a(1, value.getSourceID());
                if (value.name == null) {
                    stmt.a(2);
                } else {
                    stmt.a(2, value.name);
                }
                stmt.a(3, value.orderNum);
            }
        };
        // The forbidden-word adapters are built but not kept.
        new k.o.c<ForbiddenEntity>(__db) {
            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `forbidden` (`text`) VALUES (?)";
            }

            @Override
            public void a(k.q.a.f stmt, ForbiddenEntity value) {
                if (value.text == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.text);
                }
            }
        };
        new k.o.b<ForbiddenEntity>(__db) {
            @Override
            public String c() {
                // This matches on text alone, so it would remove every row with exactly that text.
                return "DELETE FROM `forbidden` WHERE `text` = ?";
            }
        };
        this.__preparedStmtOfClearCloud = new k.o.n_2(__db) {
            @Override
            public String c() {
                // There is no WHERE clause, so this empties the whole table.
                final String _query = "delete from source_cloud";
                return _query;
            }
        };
        this.__preparedStmtOfClearMagnet = new k.o.n_2(__db) {
            @Override
            public String c() {
                final String _query = "delete from source_magnet";
                return _query;
            }
        };
    }

    @Override
    public List<CloudSourceEntity> getCloudSources() {
        // Rows with equal orderNum come back in no guaranteed order.
        final String _sql = "select * from source_cloud order by orderNum asc";
        final k.o.k_2 _statement = k.o.k_2.a(_sql, 0);
        __db.b();
        final Cursor _cursor = k.o.q.b.a(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop, so the column order that select
            // * yields does not matter.
            final int _cursorIndexOfCloudID = k.b.k.v.a(_cursor, "cloudID");
            final int _cursorIndexOfName = k.b.k.v.a(_cursor, "name");
            final int _cursorIndexOfOrderNum = k.b.k.v.a(_cursor, "orderNum");
            // The list is sized to the row count. An empty table gives an empty list, never null.
            final List<CloudSourceEntity> _result = new ArrayList<CloudSourceEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CloudSourceEntity _item;
                final int _tmpCloudID;
                _tmpCloudID = _cursor.getInt(_cursorIndexOfCloudID);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                _item = new CloudSourceEntity(_tmpCloudID,_tmpName,_tmpOrderNum);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<MagnetSourceEntity> getMagnetSources() {
        final String _sql = "select * from source_magnet order by orderNum asc";
        final k.o.k_2 _statement = k.o.k_2.a(_sql, 0);
        __db.b();
        final Cursor _cursor = k.o.q.b.a(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSourceID = k.b.k.v.a(_cursor, "sourceID");
            final int _cursorIndexOfName = k.b.k.v.a(_cursor, "name");
            final int _cursorIndexOfOrderNum = k.b.k.v.a(_cursor, "orderNum");
            final List<MagnetSourceEntity> _result = new ArrayList<MagnetSourceEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MagnetSourceEntity _item;
                final int _tmpSourceID;
                _tmpSourceID = _cursor.getInt(_cursorIndexOfSourceID);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                _item = new MagnetSourceEntity(_tmpSourceID,_tmpName,_tmpOrderNum);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<ForbiddenEntity> getForbiddenWords() {
        // There is no ORDER BY, so the order of forbidden words is not defined.
        final String _sql = "select * from forbidden";
        final k.o.k_2 _statement = k.o.k_2.a(_sql, 0);
        __db.b();
        final Cursor _cursor = k.o.q.b.a(__db, _statement, false, null);
        try {
            final int _cursorIndexOfText = k.b.k.v.a(_cursor, "text");
            final List<ForbiddenEntity> _result = new ArrayList<ForbiddenEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ForbiddenEntity _item;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _item = new ForbiddenEntity(_tmpText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
