/*
 * Stores the cloud and magnet source lists in source_cloud and source_magnet and reads forbidden
 * words from forbidden. Cloud and magnet sources each have a list save done as one transaction and
 * a clear that deletes the whole table, and both of their reads return rows sorted by ascending
 * orderNum. Every read here is a plain blocking call: it runs the query on the calling thread,
 * builds the list and releases the pooled query before returning, with no LiveData or change
 * tracking.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set once in the constructor and shared by all calls on this instance.
 */
@SuppressWarnings("unchecked")
public final class SourceDaoImpl implements SourceDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<CloudSourceEntity> __insertionAdapterOfCloudSourceEntity;

    public final EntityInsertionAdapter<MagnetSourceEntity> __insertionAdapterOfMagnetSourceEntity;

    public final SharedSQLiteStatement __preparedStmtOfClearCloud;

    public final SharedSQLiteStatement __preparedStmtOfClearMagnet;

    public SourceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCloudSourceEntity = new EntityInsertionAdapter<CloudSourceEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `source_cloud` (`cloudID`,`name`,`orderNum`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CloudSourceEntity value) {
                // Parameter positions 1 to 3 follow the column list in createQuery(). Reordering only one
                // side binds values to the wrong columns.
                stmt.bindLong(1, value.getCloudID());
                // name is the only field with a null check here. A null name is bound
                // as NULL.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindLong(3, value.orderNum);
            }
        };
        this.__insertionAdapterOfMagnetSourceEntity = new EntityInsertionAdapter<MagnetSourceEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing one on a key or unique
                // constraint replace it, rather than abort the insert and roll back the whole list
                // in saveMagnetSources.
                return "INSERT OR REPLACE INTO `source_magnet` (`sourceID`,`name`,`orderNum`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MagnetSourceEntity value) {
                // Mirrors the cloud adapter with sourceID in place of cloudID; sourceID and
                // orderNum are always bound, and only name may become NULL.
                stmt.bindLong(1, value.getSourceID());
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindLong(3, value.orderNum);
            }
        };
        // The forbidden-word adapters are built but not kept.
        new EntityInsertionAdapter<ForbiddenEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `forbidden` (`text`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ForbiddenEntity value) {
                if (value.text == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.text);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<ForbiddenEntity>(__db) {
            @Override
            public String createQuery() {
                // Removes the row whose text equals the bound value; a null text binds NULL and
                // matches nothing.
                return "DELETE FROM `forbidden` WHERE `text` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ForbiddenEntity value) {
                if (value.text == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.text);
                }
            }
        };
        // Shared statements let repeated clears reuse one compiled statement instead of preparing
        // the SQL each time.
        this.__preparedStmtOfClearCloud = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from source_cloud";
                return _query;
            }
        };
        this.__preparedStmtOfClearMagnet = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from source_magnet";
                return _query;
            }
        };
    }

    @Override
    public void saveCloudSources(final List<CloudSourceEntity> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every element is inserted in the same transaction, so a failure on any element
            // leaves source_cloud as it was before the call.
            __insertionAdapterOfCloudSourceEntity.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void saveMagnetSources(final List<MagnetSourceEntity> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMagnetSourceEntity.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearCloudSources() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction starts and released after it ends, in finally, so a
        // throwing delete still frees the statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearCloud.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearCloud.release(_stmt);
        }
    }

    @Override
    public void clearMagnetSources() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearMagnet.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearMagnet.release(_stmt);
        }
    }

    @Override
    public List<CloudSourceEntity> getCloudSources() {
        // Ascending orderNum: a source with orderNum 0 precedes one with 5.
        final String _sql = "select * from source_cloud order by orderNum asc";
        // Zero bound arguments; this query is released in finally right after the read, unlike a
        // LiveData read that keeps it until finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Throws before any read if the thread is inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCloudID = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            // Sized from getCount; an empty table gives an empty list, not null.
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
            _cursor.close();
            // Both the cursor and the pooled query are released on every exit, including a
            // throwing column lookup, so each call acquires its query afresh.
            _statement.release();
        }
    }

    @Override
    public List<MagnetSourceEntity> getMagnetSources() {
        final String _sql = "select * from source_magnet order by orderNum asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSourceID = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            // Same mapping as getCloudSources with sourceID in place of cloudID; an empty table
            // gives an empty list.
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
            _statement.release();
        }
    }

    @Override
    public List<ForbiddenEntity> getForbiddenWords() {
        // No ORDER BY, so the words come back in whatever order SQLite returns them.
        final String _sql = "select * from forbidden";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final List<ForbiddenEntity> _result = new ArrayList<ForbiddenEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ForbiddenEntity _item;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                // One entity per row, built from the text column alone.
                _item = new ForbiddenEntity(_tmpText);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
