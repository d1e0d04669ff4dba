/*
 * Robolectric test of the magnet result list. It checks the first page's fields, the
 * end-of-results message, and a tap that opens DetailActivity and raises the entry count in the
 * magnet_conf preferences by one.
 */
package app.search

import android.content.Context
import app.search.SearchScreen.app
import app.search.SearchScreen.click
import app.search.SearchScreen.items
import app.search.SearchScreen.list
import app.search.SearchScreen.open
import app.search.SearchScreen.waitFor
import app.ui.AppHolder
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.detail.DetailActivity
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MagnetResultsTest {
    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun magnetResultsPageToTheEndAndATapOpensDetailAndCountsTheEntry() {
        // EntryCounter keeps the preferences of the app the first test built (AppHolder.app)
        val prefs = AppHolder.app.getSharedPreferences("magnet_conf", Context.MODE_PRIVATE)
        // Reads the count first, since earlier tests may already have raised it.
        val entries = prefs.getInt("entry_count", 0)
        val activity = open("Linux")
        val list = list(activity, 2)
        waitFor { items(list).size == 4 }
        val first = items(list)[0] as MagnetItem
        assertEquals(listOf("Linux Command Line Basics.pdf", "12.4 MB", "2023-03-14"), listOf(first.title, first.size, first.time))
        list.scrollToPosition(3)
        // Scrolling to the last of the 4 items finds no further page.
        waitFor { ShadowToast.showedToast(app.getString(R.string.no_more)) }

        click(list, 0)
        // Unlike a cloud tap, the test expects the detail activity to have started by the time
        // click returns, so it does not wait.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals("magnet:?xt=urn:btih:aa2a0a7bb7f75dcd205c83996e8e44cfa0e211d3",
            intent.getParcelableExtra<MagnetItem>("magnet_item")!!.magnet)
        assertEquals(entries + 1, prefs.getInt("entry_count", 0))
    }
}
