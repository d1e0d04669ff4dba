/*
 * Calls the search engine and its two cloud searchers directly, checking the parsed result fields,
 * share-link resolution, share checks and the hiding of flagged magnet results. The code helper
 * turns each call into 0 on success or into the errorCode of a thrown YiSouException, so failures
 * compare as numbers; any other exception still fails the test.
 */
package d.a.b.search

import app.ui.AppHolder
import d.a.b.error.YiSouException
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import search.provider.PanSouSearcher
import search.provider.RufengsoSearcher

@RunWith(RobolectricTestRunner::class)
class SearchEngineTest {
    /**
     * The block returns Any, so calls that return lists or booleans fit; the value itself is
     * dropped.
     */
    private fun code(block: () -> Any) = try {
        block()
        0
    } catch (e: YiSouException) {
        e.errorCode
    }

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun eachSearcherReadsTitleSizeDateAndLink() {
        // single() fails unless exactly one result comes back.
        val rufengso = RufengsoSearcher().search("Linux Shell", 0, 1).single()
        assertEquals(listOf("Linux Shell Scripts.zip", "340 KB", "2021-08-09", "百度云", "http://www.rufengso.net/file/3"),
            listOf(rufengso.title, rufengso.size, rufengso.time, rufengso.source, rufengso.href))
        val pansou = PanSouSearcher().search("Server Video", 0, 1).single()
        assertEquals(listOf("Linux Server Setup Video Course.mp4", "1.6 GB", "2023-06-20", "百度云", "https://pan.baidu.com/s/1LnxServerVid"),
            listOf(pansou.title, pansou.size, pansou.time, pansou.source, pansou.cloudUrl))
        val magnet = SearchEngine.searchMagnet(3, "Ubuntu", 1).single()
        assertEquals(listOf("Ubuntu Linux Quick Start.mp4", "820 MB", "2024-02-14", "magnet:?xt=urn:btih:35b060a67e4a68f7011ed7d644d1a52fe34ce551"),
            listOf(magnet.title, magnet.size, magnet.time, magnet.magnet))
        // A search with no results returns an empty list instead of throwing.
        assertEquals(emptyList<Any>(), RufengsoSearcher().search("Linux", 0, 3))
        // Calling searchCloud with 99 as its first argument fails with 1008.
        assertEquals(1008, code { SearchEngine.searchCloud(99, "Linux", 0, 1) })
    }

    @Test
    fun shareLinksResolveThroughTheItemAndRedirectPagesOrFailWithTheirCode() {
        // An item path given without a scheme still resolves to its share link.
        assertEquals("https://pan.baidu.com/s/1KotlinInAct", SearchEngine.resolveDownloadUrl("www.rufengso.net/file/16"))
        // Resolution fails with 1000 for an empty address, 1009 for a different host, and 1003 for
        // an item that does not exist.
        assertEquals(1000, code { SearchEngine.resolveDownloadUrl("") })
        assertEquals(1009, code { SearchEngine.resolveDownloadUrl("http://www.pansou.com/file/16") })
        assertEquals(1003, code { SearchEngine.resolveDownloadUrl("http://www.rufengso.net/file/999") })
    }

    @Test
    fun sharesAreCheckedOnlyOnBaiduAndCancelledOrRemovedOnesFail() {
        assertTrue(SearchEngine.verifyNotCancelled("https://pan.baidu.com/s/1KotlinInAct"))
        // One share passes and another fails with 1006; a link on a second host spelling gives
        // 1007, and the same link without a scheme still gives 1006.
        assertEquals(1006, code { SearchEngine.verifyNotCancelled("https://pan.baidu.com/s/1LnxServerVid") })
        assertEquals(1007, code { SearchEngine.verifyNotCancelled("http://yun.baidu.com/s/1LnxShellZip") })
        assertEquals(1006, code { SearchEngine.verifyNotCancelled("pan.baidu.com/s/1LnxServerVid") })
        // A link on a host outside the checked ones returns true.
        assertTrue(SearchEngine.verifyNotCancelled("https://www.aliyundrive.com/s/LnxMint21Iso"))
        assertEquals(1000, code { SearchEngine.verifyNotCancelled("") })
    }

    @Test
    fun flaggedMagnetResultsAreHiddenOnARestrictedChannelUnlessInDeveloperMode() {
        // The test relies on the channel being official, where flagged results are hidden.
        assertEquals("official", AppHolder.app.channel)
        // The only result for this query is flagged, so none is returned here.
        assertEquals(0, SearchEngine.searchMagnet(3, "Sample", 1).size)
        AppHolder.app.isDebug = true
        try {
            assertEquals("Flagged Sample Video.avi", SearchEngine.searchMagnet(3, "Sample", 1).single().title)
        } finally {
            // AppHolder.app is shared by later tests, so developer mode is switched off even when
            // the check fails.
            AppHolder.app.isDebug = false
        }
    }
}
