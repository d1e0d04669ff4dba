/*
 * Robolectric tests of the cloud result lists on the search screen: paging, tapping a result to
 * open DetailActivity, the messages for cancelled and removed shares, and the reload and empty
 * states. Failures are produced by swapping the searcher that SearchEngine has registered for a
 * source while the test runs, so the test that swaps puts RufengsoSearcher back in a finally
 * block.
 */
package app.search

import android.view.View
import android.widget.TextView
import app.search.SearchScreen.app
import app.search.SearchScreen.click
import app.search.SearchScreen.idle
import app.search.SearchScreen.items
import app.search.SearchScreen.list
import app.search.SearchScreen.open
import app.search.SearchScreen.waitFor
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.detail.DetailActivity
import d.a.b.error.YiSouException
import d.a.b.search.SearchEngine
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import search.provider.CloudSearcher
import search.provider.RufengsoSearcher

/** Stands in for an unreachable site: every page fails the way a network error does. */
class FailingSearcher : CloudSearcher {
    /**
     * Throws, for every query and page, the same code 1001 that AppUtils.fetchPage throws on an
     * IOException.
     */
    override fun search(text: String, type: Int, page: Int): List<CloudItem> = throw YiSouException(1001)
}

@RunWith(RobolectricTestRunner::class)
class CloudResultsTest {
    /**
     * Assumes the item at i is a CloudItem.
     */
    private fun titleAt(list: androidx.recyclerview.widget.RecyclerView, i: Int) = (items(list)[i] as CloudItem).title

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun rufengsoResultsPageOnAndATapOpensDetailWithTheResolvedShareLink() {
        val activity = open("Linux")
        // Index 1 is the Rufengso list.
        val list = list(activity, 1)
        waitFor { items(list).size == 10 }
        assertEquals("Linux Command Line Basics.pdf", titleAt(list, 0))
        list.scrollToPosition(9)
        // Scrolling to the last of the first 10 items loads the next page, which adds 2 for 12 in
        // all.
        waitFor { items(list).size == 12 }

        click(list, 0)
        // The share link is resolved before the detail screen starts, so the test waits for the
        // start.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        val item = intent.getParcelableExtra<CloudItem>("cloud_item")!!
        assertEquals("Linux Command Line Basics.pdf", item.title)
        assertEquals("https://pan.baidu.com/s/1LnxCmdBasics", item.cloudUrl)
    }

    @Test
    fun cancelledAndRemovedSharesGiveTheirOwnMessageAndOpenNothing() {
        val activity = open("Linux")
        for (index in listOf(1, 0)) { // Rufengso resolves the item page first, PanSou has the link
            val list = list(activity, index)
            waitFor { items(list).size == 10 }
            for ((title, message) in listOf("Linux Server Setup Video Course.mp4" to R.string.share_cancel,
                    "Linux Shell Scripts.zip" to R.string.share_remove)) {
                click(list, items(list).indexOfFirst { (it as CloudItem).title == title })
                waitFor { ShadowToast.showedToast(app.getString(message)) }
                // Clears recorded toasts, so the next wait cannot match the message shown for the
                // previous title.
                ShadowToast.reset()
            }
        }
        // Neither refused share started any activity.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        val pansou = list(activity, 0)
        click(pansou, 0)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://pan.baidu.com/s/1LnxCmdBasics",
            shadowOf(activity).nextStartedActivity.getParcelableExtra<CloudItem>("cloud_item")!!.cloudUrl)
    }

    @Test
    fun failedPagesOfferReloadAndEmptyResultsShowTheEmptyView() {
        SearchEngine.registerFetcher(1, FailingSearcher::class.java)
        try {
            val activity = open("Linux")
            val list = list(activity, 1)
            val page = list.parent as View
            // The first page fails, so the page shows its reload view.
            waitFor { page.findViewById<View>(R.id.reload).visibility == View.VISIBLE }
            SearchEngine.registerFetcher(1, RufengsoSearcher::class.java)
            page.findViewById<View>(R.id.reload).performClick()
            waitFor { items(list).size == 10 }

            SearchEngine.registerFetcher(1, FailingSearcher::class.java)
            list.scrollToPosition(9)
            // With the searcher failing again, the next page fails and the footer at position 10
            // shows the reload text. Scrolling is repeated inside the wait because the footer's
            // view holder exists only once it is laid out.
            waitFor {
                list.scrollToPosition(10)
                (list.findViewHolderForAdapterPosition(10)?.itemView?.findViewById<TextView>(R.id.textView)?.text) == app.getString(R.string.reload)
            }
            SearchEngine.registerFetcher(1, RufengsoSearcher::class.java)
            list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
            waitFor { items(list).size == 12 }
        } finally {
            SearchEngine.registerFetcher(1, RufengsoSearcher::class.java)
        }

        val empty = list(open("nothing matches this"), 1).parent as View
        // A query with no results shows the searchEmpty view.
        waitFor { empty.findViewById<View>(R.id.searchEmpty).visibility == View.VISIBLE }
        idle()
    }
}
