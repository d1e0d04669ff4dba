/*
 * Drives the home tab of a launched MainActivity. Hot-search taps and the search bar open
 * SearchActivity. A running check or an empty source list holds search back. The banner follows
 * AppHolder's announcement LiveData, and quick taps turn on developer mode. UpdateChecker's
 * isChecking and checkStatus are static and outlive each test, so tests set them back before
 * relying on them.
 */
package app.ui.tabs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.dialog.LoadingDialog
import app.search.SearchScreen.idle
import app.search.SearchScreen.waitFor
import app.ui.AppHolder
import com.velnoza.app.announce.Announce
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.SourceList
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.main.MainActivity
import com.velnoza.yisou.main.MainScreen.launch
import com.velnoza.yisou.search.SearchActivity
import d.a.b.update.UpdateChecker
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private fun home(activity: MainActivity) = activity.homeFragment.requireView()

    private fun searchBar(activity: MainActivity) = home(activity).findViewById<TextView>(R.id.searchBar)

    /** Every test's app starts a check. If an earlier test ended before the main looper ran that
     *  check's checkStatus.postValue(1), Robolectric dropped the message and the static LiveData,
     *  still pending, ignores every later post: run what is queued, then clear what is left. */
    private fun unstickCheckStatus() {
        idle()
        // Reads LiveData's private fields by reflection. Putting mPendingData back to NOT_SET lets
        // the next postValue queue a dispatch, because postValue only posts its runnable when no
        // data is pending.
        val field = { name: String -> LiveData::class.java.getDeclaredField(name).apply { isAccessible = true } }
        field("mPendingData").set(UpdateChecker.checkStatus, field("NOT_SET").get(null))
    }

    @Test
    fun hotSearchTapOpensSearchWithItsKeywordAndTheBarOpensItEmpty() {
        val activity = launch().get()
        val box = home(activity).findViewById<SearchItemsLayout>(R.id.hotSearchBox)
        // Returns null until a "Linux" hot search is in the box, which is what waitFor polls for.
        val linux = { (0 until box.childCount).map { box.getChildAt(it) as TextView }.firstOrNull { it.text == "Linux" } }
        waitFor { linux() != null }
        linux()!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertEquals("Linux", intent.getStringExtra(SearchActivity.KEYWORD))

        searchBar(activity).performClick()
        // Clicking the plain bar starts SearchActivity without a keyword extra, unlike the
        // hot-search tap.
        assertNull(shadowOf(activity).nextStartedActivity.getStringExtra(SearchActivity.KEYWORD))
    }

    @Test
    fun searchWaitsForARunningCheckAndWithoutSourcesStartsOneUnderProgress() {
        val activity = launch().get()
        unstickCheckStatus()
        // isChecking is true only for this click, so the click sees a check in progress. It is
        // cleared right after so that later waits on it end.
        UpdateChecker.isChecking.set(true)
        searchBar(activity).performClick()
        UpdateChecker.isChecking.set(false)
        assertEquals(activity.getString(R.string.check_cloud_running), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // With no sources, the click starts a new check under a LoadingDialog instead of opening
        // search. The dialog going away marks the end of that check, after which cloud sources are
        // stored again.
        AppHolder.app.setSourceList(SourceList(0, emptyList(), emptyList()))
        searchBar(activity).performClick()
        // Runs the dialog's committed transaction now so the fragment count below can see it.
        activity.supportFragmentManager.executePendingTransactions()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<LoadingDialog>().size)
        waitFor { activity.supportFragmentManager.fragments.none { it is LoadingDialog } }
        assertTrue(AppHolder.app.sourceList.cloudSource.isNotEmpty())
    }

    @Test
    fun aRecreatedViewHearsTheCheckOnce() {
        val activity = launch().get()
        unstickCheckStatus()
        // earlier tests' home tabs are still listening too: count what one check start shows
        val toasts = {
            val shown = ShadowToast.shownToastCount()
            UpdateChecker.checkStatus.value = 0
            UpdateChecker.checkStatus.value = 1
            ShadowToast.shownToastCount() - shown
        }
        // toasts() counts the toasts shown for one 0-then-1 sequence on checkStatus. Home views
        // left over from earlier tests add to that count, so only equality with the later count is
        // asserted.
        val before = toasts()
        val fragments = activity.supportFragmentManager
        // Detaching and attaching recreates the fragment's view. If the new view observed while
        // the old observer stayed, one check would show an extra toast.
        fragments.beginTransaction().detach(activity.homeFragment).commitNow()
        fragments.beginTransaction().attach(activity.homeFragment).commitNow()
        assertEquals(before, toasts())
    }

    @Test
    fun bannerShowsTheCurrentAnnouncement() {
        val activity = launch().get()
        val banner = home(activity).findViewById<TextView>(R.id.announceView)
        AppHolder.app.announcements.value = Announce(5, "Maintenance tonight", 0, 9999, 0, Long.MAX_VALUE, true)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Maintenance tonight", banner.text.toString())
        // An announcement with empty content hides the banner.
        AppHolder.app.announcements.value = Announce(6, "", 0, 9999, 0, Long.MAX_VALUE, true)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun fiveQuickTapsTurnOnDeveloperMode() {
        val activity = launch().get()
        AppHolder.app.setDeveloperMode(false)
        val tap = { times: Int -> repeat(times) { home(activity).performClick() } }
        tap(4)
        // Going by the asserts, taps count only within about one second. Advancing 1001 ms drops
        // the first four taps, so four more stay below five, and the next tap reaches five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        tap(4)
        assertFalse(AppHolder.app.isDebug)
        tap(1)
        assertTrue(AppHolder.app.isDebug)
        assertEquals(activity.getString(R.string.developer_mode), ShadowToast.getTextOfLatestToast())
        // Turns the shared developer flag off again so later tests start without it.
        AppHolder.app.setDeveloperMode(false)
    }
}
