package com.velnoza.yisou.repository;

import android.content.Context;
import android.database.Cursor;

import app.data.dao.FavoriteDao;
import app.data.local.dao.FavoriteDao_Impl;
import app.data.dao.HistoryDao;
import app.data.local.dao.HistoryDao_Impl;
import app.data.local.dao.MagnetDao;
import app.data.local.dao.MagnetDao_Impl;
import app.data.dao.SourceDao;
import app.data.local.dao.SourceDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import k.o.g;
import k.o.i;
import k.o.j;
import k.o.q.c;
import k.q.a.b;

/**
 * Creates the schema for seven tables, checks an existing file against that same schema, and hands
 * out one lazily created instance of each DAO. Every accessor below locks on this object.
 */
public final class YiSouDatabase_Impl extends YiSouDatabase {
    /**
     * These fields are volatile so the unlocked null check in each accessor only sees a DAO whose
     * construction has finished inside the synchronized block.
     */
    public volatile MagnetDao magnetDao;
    public volatile FavoriteDao favoriteDao;
    public volatile SourceDao sourceDao;
    public volatile HistoryDao historyDao;

    @Override
    public k.q.a.c a(k.o.a configuration) {
        j openHelper = new j(configuration, new j.a(13) {
            @Override
            public void a(b db) {
                ((k.q.a.g.a) db).d.execSQL("CREATE TABLE IF NOT EXISTS `favorite_cloud` (`createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `href` TEXT NOT NULL, `size` TEXT NOT NULL, `time` TEXT NOT NULL, `source` TEXT NOT NULL, `type` INTEGER NOT NULL, `cloudUrl` TEXT NOT NULL, PRIMARY KEY(`href`))");
                k.q.a.g.a frameworkDb = (k.q.a.g.a) db;
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `history` (`history` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`history`))");
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `source_cloud` (`cloudID` INTEGER NOT NULL, `name` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`cloudID`))");
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `hot_search` (`text` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`text`))");
                // favorite_magnet is keyed by createTime, not href. Two magnet favorites created
                // with the same createTime collide, while equal hrefs are allowed.
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `favorite_magnet` (`createTime` INTEGER NOT NULL, `title` TEXT NOT NULL, `href` TEXT NOT NULL, `size` TEXT NOT NULL, `time` TEXT NOT NULL, `type` INTEGER NOT NULL, `magnet` TEXT NOT NULL, PRIMARY KEY(`createTime`))");
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `source_magnet` (`sourceID` INTEGER NOT NULL, `name` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`sourceID`))");
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS `forbidden` (`text` TEXT NOT NULL, PRIMARY KEY(`text`))");
                frameworkDb.d.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row with id 42 however often this runs. The
                // hash literal is identical to the first string passed after this callback. If a
                // CREATE statement changes, both literals and the expectations in e must change
                // together.
                frameworkDb.d.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b0e38df7a298fc565b1c73cc45f0d19')");
            }

            @Override
            public void b(b db) {
                ((k.q.a.g.a) db).d.execSQL("DROP TABLE IF EXISTS `favorite_cloud`");
                k.q.a.g.a frameworkDb = (k.q.a.g.a) db;
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `history`");
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `source_cloud`");
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `hot_search`");
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `favorite_magnet`");
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `source_magnet`");
                frameworkDb.d.execSQL("DROP TABLE IF EXISTS `forbidden`");
                // h is null when nothing was registered, and the notification is then skipped. The
                // size is read once, so a callback added during the loop is not called.
                List<i.a> callbacks = YiSouDatabase_Impl.this.h;
                if (callbacks != null) {
                    int size = callbacks.size();
                    for (int index = 0; index < size; index++) {
                        YiSouDatabase_Impl.this.h.get(index).b();
                    }
                }
            }

            @Override
            public void d(b db) {
                List<String> triggerNames = new ArrayList<>();
                k.q.a.g.a frameworkDb = (k.q.a.g.a) db;
                // All trigger names are collected and the cursor is closed before any DROP runs.
                // This way sqlite_master is never altered while it is still being read.
                Cursor cursor = frameworkDb.a("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerNames.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                for (String triggerName : triggerNames) {
                    // Only triggers whose names start with this prefix are dropped. Every other
                    // trigger is left in place.
                    if (triggerName.startsWith("room_fts_content_sync_")) {
                        frameworkDb.d.execSQL("DROP TRIGGER IF EXISTS " + triggerName);
                    }
                }
            }

            @Override
            public j.b e(b db) {
                HashMap<String, c.a> favoriteCloudColumns = new HashMap<>(8);
                // Each entry must mirror the CREATE TABLE for favorite_cloud. The third argument
                // is true for every column, matching NOT NULL on all of them. The fourth argument
                // is 1 only for href, the primary key.
                favoriteCloudColumns.put("createTime", new c.a("createTime", "INTEGER", true, 0, null, 1));
                favoriteCloudColumns.put("title", new c.a("title", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("href", new c.a("href", "TEXT", true, 1, null, 1));
                favoriteCloudColumns.put("size", new c.a("size", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("time", new c.a("time", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("source", new c.a("source", "TEXT", true, 0, null, 1));
                favoriteCloudColumns.put("type", new c.a("type", "INTEGER", true, 0, null, 1));
                favoriteCloudColumns.put("cloudUrl", new c.a("cloudUrl", "TEXT", true, 0, null, 1));
                c expectedFavoriteCloud = new c("favorite_cloud", favoriteCloudColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundFavoriteCloud = c.a(db, "favorite_cloud");
                // Checking stops at the first table that differs, and later tables are not
                // examined. The message names the table, its entity class, and both the expected
                // and found descriptions.
                if (!expectedFavoriteCloud.equals(foundFavoriteCloud)) {
                    return new j.b(false, "favorite_cloud(com.velnoza.yisou.repository.FavoriteCloudEntity).\n Expected:\n" + expectedFavoriteCloud + "\n Found:\n" + foundFavoriteCloud);
                }
                HashMap<String, c.a> historyColumns = new HashMap<>(2);
                historyColumns.put("history", new c.a("history", "TEXT", true, 1, null, 1));
                historyColumns.put("createTime", new c.a("createTime", "INTEGER", true, 0, null, 1));
                c expectedHistory = new c("history", historyColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundHistory = c.a(db, "history");
                if (!expectedHistory.equals(foundHistory)) {
                    return new j.b(false, "history(com.velnoza.yisou.repository.HistoryEntity).\n Expected:\n" + expectedHistory + "\n Found:\n" + foundHistory);
                }
                HashMap<String, c.a> sourceCloudColumns = new HashMap<>(3);
                sourceCloudColumns.put("cloudID", new c.a("cloudID", "INTEGER", true, 1, null, 1));
                sourceCloudColumns.put("name", new c.a("name", "TEXT", true, 0, null, 1));
                sourceCloudColumns.put("orderNum", new c.a("orderNum", "INTEGER", true, 0, null, 1));
                c expectedSourceCloud = new c("source_cloud", sourceCloudColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundSourceCloud = c.a(db, "source_cloud");
                if (!expectedSourceCloud.equals(foundSourceCloud)) {
                    return new j.b(false, "source_cloud(com.velnoza.yisou.repository.CloudSourceEntity).\n Expected:\n" + expectedSourceCloud + "\n Found:\n" + foundSourceCloud);
                }
                HashMap<String, c.a> hotSearchColumns = new HashMap<>(2);
                hotSearchColumns.put("text", new c.a("text", "TEXT", true, 1, null, 1));
                hotSearchColumns.put("orderNum", new c.a("orderNum", "INTEGER", true, 0, null, 1));
                c expectedHotSearch = new c("hot_search", hotSearchColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundHotSearch = c.a(db, "hot_search");
                if (!expectedHotSearch.equals(foundHotSearch)) {
                    return new j.b(false, "hot_search(com.velnoza.yisou.repository.HotSearchEntity).\n Expected:\n" + expectedHotSearch + "\n Found:\n" + foundHotSearch);
                }
                HashMap<String, c.a> favoriteMagnetColumns = new HashMap<>(7);
                // Here the 1 sits on createTime, matching favorite_magnet's primary key. href
                // carries 0, unlike its entry in favorite_cloud.
                favoriteMagnetColumns.put("createTime", new c.a("createTime", "INTEGER", true, 1, null, 1));
                favoriteMagnetColumns.put("title", new c.a("title", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("href", new c.a("href", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("size", new c.a("size", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("time", new c.a("time", "TEXT", true, 0, null, 1));
                favoriteMagnetColumns.put("type", new c.a("type", "INTEGER", true, 0, null, 1));
                favoriteMagnetColumns.put("magnet", new c.a("magnet", "TEXT", true, 0, null, 1));
                c expectedFavoriteMagnet = new c("favorite_magnet", favoriteMagnetColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundFavoriteMagnet = c.a(db, "favorite_magnet");
                if (!expectedFavoriteMagnet.equals(foundFavoriteMagnet)) {
                    return new j.b(false, "favorite_magnet(com.velnoza.yisou.repository.FavoriteMagnetEntity).\n Expected:\n" + expectedFavoriteMagnet + "\n Found:\n" + foundFavoriteMagnet);
                }
                HashMap<String, c.a> sourceMagnetColumns = new HashMap<>(3);
                sourceMagnetColumns.put("sourceID", new c.a("sourceID", "INTEGER", true, 1, null, 1));
                sourceMagnetColumns.put("name", new c.a("name", "TEXT", true, 0, null, 1));
                sourceMagnetColumns.put("orderNum", new c.a("orderNum", "INTEGER", true, 0, null, 1));
                c expectedSourceMagnet = new c("source_magnet", sourceMagnetColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundSourceMagnet = c.a(db, "source_magnet");
                if (!expectedSourceMagnet.equals(foundSourceMagnet)) {
                    return new j.b(false, "source_magnet(com.velnoza.yisou.repository.MagnetSourceEntity).\n Expected:\n" + expectedSourceMagnet + "\n Found:\n" + foundSourceMagnet);
                }
                HashMap<String, c.a> forbiddenColumns = new HashMap<>(1);
                forbiddenColumns.put("text", new c.a("text", "TEXT", true, 1, null, 1));
                c expectedForbidden = new c("forbidden", forbiddenColumns, new HashSet<c.b>(0), new HashSet<c.d_2>(0));
                c foundForbidden = c.a(db, "forbidden");
                if (!expectedForbidden.equals(foundForbidden)) {
                    return new j.b(false, "forbidden(com.velnoza.yisou.repository.ForbiddenEntity).\n Expected:\n" + expectedForbidden + "\n Found:\n" + foundForbidden);
                }
                // This is reached only when all seven tables matched.
                return new j.b(true, null);
            }

            @Override
            public void c(b db) {
            }
        }, "0b0e38df7a298fc565b1c73cc45f0d19", "2265679b9870694cddeb63a035c4fcc5");
        Context context = configuration.b;
        String name = configuration.c;
        // Only the context is checked. The name is passed on exactly as it came, including null.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        k.q.a.c.b helperConfiguration = new k.q.a.c.b(context, name, openHelper);
        return configuration.a.a(helperConfiguration);
    }

    @Override
    public g d() {
        // Both maps are empty because none of the tables created above is a shadow or view table.
        // The seven names follow the same order as the CREATE statements and must stay in step
        // with them.
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new g(this, shadowTables, viewTables, "favorite_cloud", "history", "source_cloud", "hot_search", "favorite_magnet", "source_magnet", "forbidden");
    }

    @Override
    public MagnetDao cacheDao() {
        MagnetDao dao;
        // Fast path: once the DAO exists, it is returned without taking the lock.
        if (this.magnetDao != null) {
            return this.magnetDao;
        }
        synchronized (this) {
            // The check is repeated under the lock so that two threads that both saw null
            // construct only one MagnetDao_Impl. The other three accessors follow the same
            // pattern.
            if (this.magnetDao == null) {
                this.magnetDao = new MagnetDao_Impl(this);
            }
            dao = this.magnetDao;
        }
        return dao;
    }

    @Override
    public FavoriteDao favoriteDao() {
        FavoriteDao dao;
        if (this.favoriteDao != null) {
            return this.favoriteDao;
        }
        synchronized (this) {
            if (this.favoriteDao == null) {
                this.favoriteDao = new FavoriteDao_Impl(this);
            }
            dao = this.favoriteDao;
        }
        return dao;
    }

    @Override
    public HistoryDao historyDao() {
        HistoryDao dao;
        if (this.historyDao != null) {
            return this.historyDao;
        }
        synchronized (this) {
            if (this.historyDao == null) {
                this.historyDao = new HistoryDao_Impl(this);
            }
            dao = this.historyDao;
        }
        return dao;
    }

    @Override
    public SourceDao searchDao() {
        SourceDao dao;
        if (this.sourceDao != null) {
            return this.sourceDao;
        }
        synchronized (this) {
            if (this.sourceDao == null) {
                this.sourceDao = new SourceDao_Impl(this);
            }
            dao = this.sourceDao;
        }
        return dao;
    }
}
