/*
 * Defines the SQLite schema for seven tables, checks an existing file against it, and hands out
 * one DAO of each of four kinds bound to this database. createOpenHelper wraps a RoomOpenHelper
 * whose delegate creates, drops, validates and opens the tables at schema version 13, and Room
 * calls those delegate methods as the file is created, migrated or opened. onOpen stores the open
 * connection and starts the invalidation tracker built by createInvalidationTracker, which watches
 * the same seven tables so that writes through the DAOs can notify observers. clearAllTables
 * empties every table in one transaction and then compacts the file. The DAO accessors build each
 * implementation on first call and cache it in a volatile field.
 */
package com.velnoza.yisou.repository;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.FavoriteDao;
import app.data.dao.FavoriteDaoImpl;
import app.data.dao.HistoryDao;
import app.data.dao.HistoryDaoImpl;
import app.data.dao.HotSearchDao;
import app.data.dao.HotSearchDaoImpl;
import app.data.dao.SourceDao;
import app.data.dao.SourceDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The mCallbacks and mDatabase fields used below are inherited through YiSouDatabase rather than
 * declared in this class.
 */
public final class YiSouDatabase_Impl extends YiSouDatabase {
    /**
     * Each DAO field starts null and is assigned by its accessor under the lock; volatile lets a
     * thread that reads a non-null value outside the lock also see a fully constructed instance.
     */
    public volatile HotSearchDao hotSearchDao;
    public volatile HistoryDao historyDao;
    public volatile SourceDao sourceDao;
    public volatile FavoriteDao favoriteDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 13 is the schema version; RoomOpenHelper compares it with the version stored in the
        // file to choose between creating, migrating or, where allowed, dropping and recreating
        // the tables. The two strings after the delegate are the identity hash compared with
        // room_master_table and a legacy hash accepted for older files.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and each table has a single-column primary key. IF NOT
                // EXISTS leaves an existing table of the same name untouched, so a table of a
                // different shape is caught only later by onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_cloud` (`createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `href` TEXT NOT NULL, `size` TEXT NOT NULL, `time` TEXT NOT NULL, `source` TEXT NOT NULL, `type` INTEGER NOT NULL, `cloudUrl` TEXT NOT NULL, PRIMARY KEY(`href`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`history` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`history`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `source_cloud` (`cloudID` INTEGER NOT NULL, `name` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`cloudID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `hot_search` (`text` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`text`))");
                // favorite_cloud is keyed by href, but favorite_magnet is keyed by createTime, so
                // two magnet favorites with the same href can coexist while two with the same
                // createTime cannot.
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_magnet` (`createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `href` TEXT NOT NULL, `size` TEXT NOT NULL, `time` TEXT NOT NULL, `type` INTEGER NOT NULL, `magnet` TEXT NOT NULL, PRIMARY KEY(`createTime`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `source_magnet` (`sourceID` INTEGER NOT NULL, `name` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`sourceID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `forbidden` (`text` TEXT NOT NULL, PRIMARY KEY(`text`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with id 42 however often this runs. The
                // hash literal is identical to the first string passed after this callback. If a
                // CREATE statement changes, both literals and the expectations in onValidateSchema
                // must change together.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b0e38df7a298fc565b1c73cc45f0d19')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the seven entity tables are dropped; room_master_table stays and its row is
                // rewritten by the next createAllTables.
                db.execSQL("DROP TABLE IF EXISTS `favorite_cloud`");
                db.execSQL("DROP TABLE IF EXISTS `history`");
                db.execSQL("DROP TABLE IF EXISTS `source_cloud`");
                db.execSQL("DROP TABLE IF EXISTS `hot_search`");
                db.execSQL("DROP TABLE IF EXISTS `favorite_magnet`");
                db.execSQL("DROP TABLE IF EXISTS `source_magnet`");
                db.execSQL("DROP TABLE IF EXISTS `forbidden`");
                // mCallbacks is null when nothing was registered, and the notification is then
                // skipped. The size is read once, so a callback added during the loop is not called.
                List<Callback> callbacks = YiSouDatabase_Impl.this.mCallbacks;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int index = 0; index < size; index++) {
                        YiSouDatabase_Impl.this.mCallbacks.get(index).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                List<String> triggerNames = new ArrayList<>();
                // Trigger names are copied into a list and the cursor is closed before any DROP
                // runs, so no statement changes sqlite_master while the query over it is still
                // being read.
                Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerNames.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                for (String triggerName : triggerNames) {
                    // Only triggers whose names carry this prefix are dropped; any other trigger
                    // in the file is left in place.
                    if (triggerName.startsWith("room_fts_content_sync_")) {
                        db.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column takes the name, the declared type, the NOT NULL flag, the position
                // in the primary key (0 for none, 1 for the first key column), a default value and
                // a marker for where the definition came from. Here href is the only column at
                // position 1, matching PRIMARY KEY(`href`) in createAllTables.
                HashMap<String, TableInfo.Column> favoriteCloudColumns = new HashMap<>(8);
                favoriteCloudColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                favoriteCloudColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("href", new TableInfo.Column("href", "TEXT", true, 1, null, 1));
                favoriteCloudColumns.put("size", new TableInfo.Column("size", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                favoriteCloudColumns.put("cloudUrl", new TableInfo.Column("cloudUrl", "TEXT", true, 0, null, 1));
                TableInfo expectedFavoriteCloud = new TableInfo("favorite_cloud", favoriteCloudColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read inspects the table as it exists in the file; equals compares its
                // columns together with foreign keys and indices, both of which are expected to be
                // empty for every table here.
                TableInfo foundFavoriteCloud = TableInfo.read(db, "favorite_cloud");
                // The first table that differs ends validation and later tables are not checked;
                // the message names the table and prints both descriptions so the failed open
                // shows what differs.
                if (!expectedFavoriteCloud.equals(foundFavoriteCloud)) {
                    return new RoomOpenHelper.ValidationResult(false, "favorite_cloud(com.velnoza.yisou.repository.FavoriteCloudEntity).\n Expected:\n" + expectedFavoriteCloud + "\n Found:\n" + foundFavoriteCloud);
                }
                HashMap<String, TableInfo.Column> historyColumns = new HashMap<>(2);
                historyColumns.put("history", new TableInfo.Column("history", "TEXT", true, 1, null, 1));
                historyColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                TableInfo expectedHistory = new TableInfo("history", historyColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundHistory = TableInfo.read(db, "history");
                if (!expectedHistory.equals(foundHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "history(com.velnoza.yisou.repository.HistoryEntity).\n Expected:\n" + expectedHistory + "\n Found:\n" + foundHistory);
                }
                HashMap<String, TableInfo.Column> sourceCloudColumns = new HashMap<>(3);
                sourceCloudColumns.put("cloudID", new TableInfo.Column("cloudID", "INTEGER", true, 1, null, 1));
                sourceCloudColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                sourceCloudColumns.put("orderNum", new TableInfo.Column("orderNum", "INTEGER", true, 0, null, 1));
                TableInfo expectedSourceCloud = new TableInfo("source_cloud", sourceCloudColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundSourceCloud = TableInfo.read(db, "source_cloud");
                if (!expectedSourceCloud.equals(foundSourceCloud)) {
                    return new RoomOpenHelper.ValidationResult(false, "source_cloud(com.velnoza.yisou.repository.CloudSourceEntity).\n Expected:\n" + expectedSourceCloud + "\n Found:\n" + foundSourceCloud);
                }
                HashMap<String, TableInfo.Column> hotSearchColumns = new HashMap<>(2);
                hotSearchColumns.put("text", new TableInfo.Column("text", "TEXT", true, 1, null, 1));
                hotSearchColumns.put("orderNum", new TableInfo.Column("orderNum", "INTEGER", true, 0, null, 1));
                TableInfo expectedHotSearch = new TableInfo("hot_search", hotSearchColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundHotSearch = TableInfo.read(db, "hot_search");
                if (!expectedHotSearch.equals(foundHotSearch)) {
                    return new RoomOpenHelper.ValidationResult(false, "hot_search(com.velnoza.yisou.repository.HotSearchEntity).\n Expected:\n" + expectedHotSearch + "\n Found:\n" + foundHotSearch);
                }
                HashMap<String, TableInfo.Column> favoriteMagnetColumns = new HashMap<>(7);
                // Key position 1 sits on createTime for this table, in line with PRIMARY
                // KEY(`createTime`), while href is position 0; swapping them would make every
                // existing favorite_magnet file fail validation.
                favoriteMagnetColumns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 1, null, 1));
                favoriteMagnetColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("size", new TableInfo.Column("size", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                favoriteMagnetColumns.put("magnet", new TableInfo.Column("magnet", "TEXT", true, 0, null, 1));
                TableInfo expectedFavoriteMagnet = new TableInfo("favorite_magnet", favoriteMagnetColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundFavoriteMagnet = TableInfo.read(db, "favorite_magnet");
                if (!expectedFavoriteMagnet.equals(foundFavoriteMagnet)) {
                    return new RoomOpenHelper.ValidationResult(false, "favorite_magnet(com.velnoza.yisou.repository.FavoriteMagnetEntity).\n Expected:\n" + expectedFavoriteMagnet + "\n Found:\n" + foundFavoriteMagnet);
                }
                HashMap<String, TableInfo.Column> sourceMagnetColumns = new HashMap<>(3);
                sourceMagnetColumns.put("sourceID", new TableInfo.Column("sourceID", "INTEGER", true, 1, null, 1));
                sourceMagnetColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                sourceMagnetColumns.put("orderNum", new TableInfo.Column("orderNum", "INTEGER", true, 0, null, 1));
                TableInfo expectedSourceMagnet = new TableInfo("source_magnet", sourceMagnetColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundSourceMagnet = TableInfo.read(db, "source_magnet");
                if (!expectedSourceMagnet.equals(foundSourceMagnet)) {
                    return new RoomOpenHelper.ValidationResult(false, "source_magnet(com.velnoza.yisou.repository.MagnetSourceEntity).\n Expected:\n" + expectedSourceMagnet + "\n Found:\n" + foundSourceMagnet);
                }
                HashMap<String, TableInfo.Column> forbiddenColumns = new HashMap<>(1);
                forbiddenColumns.put("text", new TableInfo.Column("text", "TEXT", true, 1, null, 1));
                TableInfo expectedForbidden = new TableInfo("forbidden", forbiddenColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo foundForbidden = TableInfo.read(db, "forbidden");
                if (!expectedForbidden.equals(foundForbidden)) {
                    return new RoomOpenHelper.ValidationResult(false, "forbidden(com.velnoza.yisou.repository.ForbiddenEntity).\n Expected:\n" + expectedForbidden + "\n Found:\n" + foundForbidden);
                }
                // Reached only when all seven tables matched; a null message goes with a
                // successful result.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Left empty: no step has to run after a migration for this schema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // A null list means no callbacks were registered; otherwise each one is told about
                // the newly created file in list order.
                if (mCallbacks != null) {
                    for (int index = 0, size = mCallbacks.size(); index < size; index++) {
                        mCallbacks.get(index).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The tracker needs the open database, or LiveData queries never refresh.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int index = 0, size = mCallbacks.size(); index < size; index++) {
                        // Callbacks run only after mDatabase and the invalidation tracker are set,
                        // so they receive a database that is already fully prepared.
                        mCallbacks.get(index).onOpen(db);
                    }
                }
            }
        }, "0b0e38df7a298fc565b1c73cc45f0d19", "2265679b9870694cddeb63a035c4fcc5");
        // The configuration must carry a Context or the exception below is thrown; a null name is
        // passed on and, as with SQLiteOpenHelper, means an in-memory database.
        Context context = configuration.context;
        String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // openHelper is installed as the callback, so the helper built by the factory routes
        // create, upgrade and open events through the delegate defined above.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public void clearAllTables() {
        // The base-class check rejects a call on the main thread, since the work below deletes
        // every row and then rewrites the whole file.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // setTransactionSuccessful comes only after the last DELETE, so if any DELETE throws,
            // endTransaction rolls all of them back and no table is left half cleared.
            super.beginTransaction();
            db.execSQL("DELETE FROM `favorite_cloud`");
            db.execSQL("DELETE FROM `history`");
            db.execSQL("DELETE FROM `source_cloud`");
            db.execSQL("DELETE FROM `hot_search`");
            db.execSQL("DELETE FROM `favorite_magnet`");
            db.execSQL("DELETE FROM `source_magnet`");
            db.execSQL("DELETE FROM `forbidden`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs in the finally block whether or not the deletes committed,
            // copying write-ahead log pages back into the main file before any vacuum.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite does not allow VACUUM inside a transaction; if the caller had an outer
            // transaction open, endTransaction leaves it open and the vacuum is skipped.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views exist here, so both maps are empty and the tracker watches
        // only the seven named tables; a table added in createAllTables must also be listed here
        // or writes to it will not notify observers.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTables, viewTables, "favorite_cloud", "history", "source_cloud", "hot_search", "favorite_magnet", "source_magnet", "forbidden");
    }

    @Override
    public HotSearchDao hotSearchDao() {
        HotSearchDao dao;
        // Fast path: once the field is set, every later call returns it without taking the lock.
        if (this.hotSearchDao != null) {
            return this.hotSearchDao;
        }
        synchronized (this) {
            // The check is repeated under the lock so that two threads that both saw null
            // construct only one HotSearchDaoImpl. The other three accessors follow the same
            // pattern.
            if (this.hotSearchDao == null) {
                this.hotSearchDao = new HotSearchDaoImpl(this);
            }
            dao = this.hotSearchDao;
        }
        return dao;
    }

    @Override
    public HistoryDao historyDao() {
        // Same lazy, locked construction as hotSearchDao(), building a HistoryDaoImpl bound to
        // this database on the first call.
        HistoryDao dao;
        if (this.historyDao != null) {
            return this.historyDao;
        }
        synchronized (this) {
            if (this.historyDao == null) {
                this.historyDao = new HistoryDaoImpl(this);
            }
            dao = this.historyDao;
        }
        return dao;
    }

    @Override
    public FavoriteDao favoriteDao() {
        // Same lazy, locked construction as hotSearchDao(); a single FavoriteDaoImpl is built on
        // the first call and returned on all later ones.
        FavoriteDao dao;
        if (this.favoriteDao != null) {
            return this.favoriteDao;
        }
        synchronized (this) {
            if (this.favoriteDao == null) {
                this.favoriteDao = new FavoriteDaoImpl(this);
            }
            dao = this.favoriteDao;
        }
        return dao;
    }

    @Override
    public SourceDao sourceDao() {
        // Same lazy, locked construction as hotSearchDao(); the SourceDaoImpl receives this
        // database and is cached in the volatile sourceDao field.
        SourceDao dao;
        if (this.sourceDao != null) {
            return this.sourceDao;
        }
        synchronized (this) {
            if (this.sourceDao == null) {
                this.sourceDao = new SourceDaoImpl(this);
            }
            dao = this.sourceDao;
        }
        return dao;
    }
}
