/*
 * Robolectric tests for SearchRepository's hot searches, sources and forbidden words, plus a
 * version-1 file opened through YiSouDatabase's migrations. Writes run on worker threads. LiveData
 * results are polled while the main looper is idled, since Room runs LiveData queries off the main
 * thread and delivers their values on it.
 */
package app.data.dao

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import app.ui.AppHolder
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetSource
import com.velnoza.yisou.repository.YiSouDatabase
import d.a.b.update.UpdateChecker
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryTest {
    /** Room refuses the main thread (the test's own): the repository's callers run on workers. */
    private fun <T> worker(block: () -> T): T {
        var result: T? = null
        // join waits for the worker and makes its write to result visible on this thread.
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun <T> LiveData<T>.await(check: (T?) -> Boolean): T? {
        // Room's LiveData runs its query only while it has an active observer.
        observeForever { }
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all; the
        // final assertion then prints the last value.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(value)) return value
            Thread.sleep(50)
        }
        assertTrue("value: $value", check(value))
        return value
    }

    /** The start's own config check writes sources and hot searches: let it finish first. */
    @Before
    fun waitForTheStartCheck() {
        // Waits up to about 5 s while the checker reports that it is still busy.
        repeat(100) { if (UpdateChecker.isChecking.get()) Thread.sleep(50) }
    }

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun hotSearchesReplaceInOrderAndFallBackToTheBundledList() {
        val hot = SearchRepository.getHotSearchList()
        worker { SearchRepository.saveHotSearchList(listOf("c", "a", "b")) }
        // The one LiveData reflects every later save, so it is awaited again after each save.
        hot.await { it == listOf("c", "a", "b") }
        worker { SearchRepository.saveHotSearchList(listOf("b", "d")) }
        hot.await { it == listOf("b", "d") }
        // An empty save falls back to the bundled hotSearchList array rather than giving an empty
        // list.
        worker { SearchRepository.saveHotSearchList(emptyList()) }
        hot.await { it == AppHolder.app.resources.getStringArray(R.array.hotSearchList).toList() }
    }

    @Test
    fun sourcesAreReplacedFilteredAndSorted() {
        fun save(cloud: List<CloudSource>, magnet: List<MagnetSource>) = worker {
            SearchRepository.saveCloudSources(cloud)
            SearchRepository.saveMagnetSources(magnet)
            SearchRepository.getCloudSources() to SearchRepository.getMagnetSources()
        }
        // Each save reads both lists back on the same worker. The third save passes the cloud
        // sources in reverse, so its result shows sorting, not input order.
        save(listOf(CloudSource(1, "c"), CloudSource(2, "b")), listOf(MagnetSource(3, "m-2")))
        // replaced, not merged; 9 and 7 have no searcher
        assertEquals(listOf(CloudSource(2, "b")) to emptyList<MagnetSource>(),
            save(listOf(CloudSource(2, "b"), CloudSource(9, "a")), listOf(MagnetSource(7, "x-1"))))
        // "B" sorts before "b"
        assertEquals(listOf(CloudSource(1, "B"), CloudSource(2, "b")) to listOf(MagnetSource(3, "m-2")),
            save(listOf(CloudSource(2, "b"), CloudSource(1, "B")), listOf(MagnetSource(3, "m-2"))))
    }

    @Test
    fun forbiddenWordsMergeTheBundledListWithTheTable() {
        worker {
            // Writes straight into the forbidden table through the open helper, bypassing the
            // repository.
            AppHolder.app.database().openHelper.writableDatabase
                .execSQL("INSERT OR REPLACE INTO forbidden (text) VALUES (?)", arrayOf("stored word"))
        }
        val words = SearchRepository.getForbiddenWords().await { it != null }!!
        // The bundled array and the table row merge into one set, so repeated words collapse.
        assertEquals(AppHolder.app.resources.getStringArray(R.array.forbidden).toSet() + "stored word", words)
    }

    @Test
    fun aVersionOneDatabaseOpensThroughTheMigrations() {
        val context = RuntimeEnvironment.getApplication()
        // mkdirs creates the databases folder, which openOrCreateDatabase will not create. The
        // file gets only the version-1 hot_search table and one row.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS `hot_search` (`text` TEXT NOT NULL, `orderNum` INTEGER NOT NULL, PRIMARY KEY(`text`))")
            it.execSQL("INSERT INTO hot_search VALUES ('kept', 0)")
            // Room reads this SQLite user version and runs every migration from 1 up to its own
            // version.
            it.version = 1
        }
        // YiSouApp's chain, on a file of its own (the app's yisou.db is open for the other tests)
        val database = Room.databaseBuilder(context, YiSouDatabase::class.java, "v1.db").addMigrations(
            HistoryTableMigration(1, 2), HistoryTableMigrationRetry(2, 3), CloudTableMigration(3, 4),
            FavoriteTableMigration(4, 5), FavoriteTableMigrationV2(5, 6), FavoriteTableMigrationV3(6, 7),
            SearchErrorTableMigration(7, 8), SearchErrorTableMigrationV2(8, 9), FavoriteSplitMigration(9, 10),
            CloudToSourceMigration(10, 11), ForbiddenTableMigration(11, 12), NoOpMigration(12, 13)
        ).build()
        val hot = database.hotSearchDao().getHotSearches()
        assertEquals(listOf("kept"), hot.await { it != null }!!.map { it.text })
        // Version 13 means the chain reached its last step with no gap.
        assertEquals(13, database.openHelper.readableDatabase.version)
        database.close()
    }
}
