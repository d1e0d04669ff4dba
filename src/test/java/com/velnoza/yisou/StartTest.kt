/*
 * Checks what the application start did against the values in stubs/data.json. It covers the
 * config check's toast, the sources stored through SearchRepository, the website, the blacklist
 * version and the hot searches. It then reruns onCreate with cached version and announcement
 * settings to see when an update is offered and when an announcement is shown. waitQuiet after
 * each test lets outstanding requests finish.
 */
package com.velnoza.yisou

import app.search.SearchScreen.waitFor
import android.content.Context
import app.announce.AnnounceStore
import app.core.AppRuntime
import app.data.dao.SearchRepository
import app.http.HttpExecutor
import app.prefs.ForbiddenPrefs
import app.ui.AppHolder
import app.version.AppVersionStore
import com.velnoza.app.announce.Announce
import com.google.gson.Gson
import com.google.gson.JsonObject
import d.a.b.update.UpdateChecker
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use reads the current application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as YiSouApp
    private val stub = Gson().fromJson(File("stubs/data.json").readText(), JsonObject::class.java)

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun startStoresTheCloudConfigAndTheBootCheck() {
        val info = stub["appInfo"].asJsonObject
        waitFor { !UpdateChecker.isChecking.get() && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.check_cloud_succeed), ShadowToast.getTextOfLatestToast())
        // The repository queries run on another thread and are joined. Both source kinds become
        // "id name" strings, and sorting makes the comparison ignore order.
        val sources = Executors.newSingleThreadExecutor().submit(Callable {
            SearchRepository.getCloudSources().map { "${it.cloudID} ${it.name}" } +
                SearchRepository.getMagnetSources().map { "${it.sourceID} ${it.name}" }
        }).get().sorted()
        val sent = info["sourceList"].asJsonObject
        // Each sent source's values are joined in entry order. For example, an entry
        // {"cloudID":"7","name":"X"} gives "7 X", so the comparison needs the id to come before
        // the name.
        assertEquals((sent["cloudSource"].asJsonArray + sent["magnetSource"].asJsonArray).map {
            it.asJsonObject.entrySet().joinToString(" ") { e -> e.value.asString }
        }.sorted(), sources)
        val website = info["website"].asJsonObject["webUrl"].asString
        assertEquals(website, AppHolder.getHomeUrl())
        assertEquals(website, AppHolder.app.getSharedPreferences("website", Context.MODE_PRIVATE).getString("website", ""))
        assertEquals(info["blackList"].asJsonObject["version"].asInt, ForbiddenPrefs().prefs.getInt("version", -1))
        var hot: List<String>? = null
        // observeForever needs no lifecycle owner. The wait ends when the delivered list equals
        // the stub's hot list.
        SearchRepository.getHotSearchList().observeForever { hot = it }
        waitFor { hot == info["hot"].asJsonObject["list"].asJsonArray.map { it.asString } }
    }

    @Test
    fun cachedUpdateAndAnnouncementApplyOnlyWhenTheyShould() {
        val versions = AppVersionStore(AppRuntime.app).prefs
        val announces = AnnounceStore(AppRuntime.app).prefs
        // once the start's boot check is done, the cached versions are set to what the stub's launch
        // sends this build (no newer version: version 0), so the boot checks of the restarts below
        // change nothing
        val pool = HttpExecutor.dispatcher.executor as ThreadPoolExecutor
        // Waits until the HTTP dispatcher's pool is idle, so no late boot-check reply overwrites
        // the values written next.
        waitFor { pool.activeCount == 0 && pool.queue.isEmpty() }
        versions.edit().putInt("version", 0).commit()
        announces.edit().putInt("version", stub["announce"].asJsonObject["version"].asInt).commit()

        // Clears latestVersion, caches a version code and the skip flag, reruns onCreate, and
        // reports whether an update was offered.
        fun offered(code: Int, skip: Boolean): Boolean {
            AppRuntime.latestVersion = null
            versions.edit().putInt("app_version_code", code).putBoolean("skip_this_update", skip).commit()
            app.onCreate()
            return AppRuntime.latestVersion != null
        }
        // Cached 3101 is offered, 3101 marked as skipped is not, and 3100 is not newer than this
        // build.
        assertTrue(offered(3101, false))
        assertFalse(offered(3101, true))
        assertFalse(offered(3100, false))

        val now = System.currentTimeMillis()
        // Resets the announcement, caches a version range, a time window that began one second
        // ago, and the opt-out flag, then reports whether onCreate published the cached content.
        fun shown(from: Int, to: Int, toTime: Long, optOut: Boolean): Boolean {
            AppHolder.app.announcements.value = Announce(0, "", 0, 0, 0L, 0L, true)
            announces.edit().putString("content", "cached")
                .putInt("from_app_version_code", from).putInt("to_app_version_code", to)
                .putLong("from_time", now - 1000).putLong("to_time", toTime)
                .putBoolean("do_not_show_again", optOut).commit()
            app.onCreate()
            return AppHolder.app.announceLiveData.value?.content == "cached"
        }
        // Only this case shows: 3100 lies inside 3100 to 3100 and the end time is a minute ahead.
        // The others fail by a range above (3101 to 3200), a range below (3000 to 3099), an end
        // time already past, or the opt-out flag.
        assertTrue(shown(3100, 3100, now + 60_000, false))
        assertFalse(shown(3101, 3200, now + 60_000, false))
        assertFalse(shown(3000, 3099, now + 60_000, false))
        assertFalse(shown(3000, 3100, now - 1, false))
        assertFalse(shown(3000, 3100, now + 60_000, true))
    }
}
