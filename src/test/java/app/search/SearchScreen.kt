/*
 * Helpers drive a Robolectric search screen. waitFor polls a condition while draining the main
 * looper. open waits for the start-up check to finish, builds SearchActivity and then waits for
 * its three labels. list and click select a page and tap its rows. Calls belong on the test
 * thread, because idle only runs messages already queued on the main looper.
 */
package app.search

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.search.results.ResultAdapter
import com.velnoza.yisou.R
import com.velnoza.yisou.search.SearchActivity
import d.a.b.update.UpdateChecker
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: the search screen with the sources the start-up config check stored. */
object SearchScreen {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Tries up to 200 times, idling the main looper and sleeping 50 ms between tries, which gives
     * background work about 10 seconds. The final assert fails the test if the check is still
     * false.
     */
    fun waitFor(check: () -> Boolean) {
        repeat(200) {
            idle()
            if (check()) return
            Thread.sleep(50)
        }
        assertTrue(check())
    }

    fun open(keyword: String = ""): SearchActivity {
        // Waiting first means the activity is built only after the check has stored the sources
        // its labels come from.
        waitFor { !UpdateChecker.isChecking.get() }
        val intent = Intent(app, SearchActivity::class.java)
        if (keyword.isNotEmpty()) intent.putExtra(SearchActivity.KEYWORD, keyword)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // Three labels is the count that list() indexes into: 0, 1 and 2.
        waitFor { activity.findViewById<com.velnoza.yisou.search.LabelLayout>(R.id.labelBox).childCount == 3 }
        return activity
    }

    fun viewModel(activity: SearchActivity) = ViewModelProviders.of(activity).get(SearchViewModel::class.java)

    fun labels(activity: SearchActivity) = activity.findViewById<com.velnoza.yisou.search.LabelLayout>(R.id.labelBox)
        .let { box -> (0 until box.childCount).map { box.getChildAt(it) as TextView } }

    /** The result list of page [index] (labels: PanSou, Rufengso, Magnet), after selecting it. */
    fun list(activity: SearchActivity, index: Int): RecyclerView {
        labels(activity)[index].performClick()
        idle()
        val pager = activity.supportFragmentManager.findFragmentByTag("cloud")!!
        // The tag follows FragmentPagerAdapter's page format, "android:switcher:<pager
        // id>:<position>", so index 1 finds the second page.
        val page = pager.childFragmentManager.findFragmentByTag("android:switcher:${R.id.cloudPager}:$index")!!
        return page.requireView().findViewById(R.id.listView)
    }

    fun items(list: RecyclerView) = (list.adapter as ResultAdapter).items

    fun click(list: RecyclerView, position: Int) {
        // Scrolling and idling first gets the row laid out. findViewHolderForAdapterPosition
        // returns null for a position with no bound view, and the !! would then throw.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
}
