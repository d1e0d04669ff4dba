/*
 * Saves a cloud favorite and a magnet favorite through SearchRepository while MainActivity shows
 * the favorite tab. The list must update live with the newer item first, and a tap on it must open
 * DetailActivity with that item. Deleting both must empty the list again. waitQuiet after the test
 * lets outstanding requests finish.
 */
package app.ui.tabs

import app.search.SearchScreen.waitFor
import androidx.recyclerview.widget.RecyclerView
import app.data.dao.SearchRepository
import app.search.results.ResultAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.detail.DetailActivity
import com.velnoza.yisou.main.MainActivity
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoriteFragmentTest {
    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun favoritesAreMergedNewestFirstLiveAndOpenDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.tab_favorite
        val list = activity.favoriteFragment.requireView().findViewById<RecyclerView>(R.id.listView)
        val items = { (list.adapter as ResultAdapter).items }
        val cloud = CloudItem("Tab cloud", "http://www.rufengso.net/d/tab", "1 KB", "2020-01-05", "rufengso", 3, "https://share.example/s/tab")
        val magnet = MagnetItem("Tab magnet", "", "2 KB", "2020-01-06", 3, "magnet:?xt=urn:btih:tab")

        SearchRepository.saveCloudItem(cloud)
        waitFor { items().contains(cloud) }
        // Keeps the two saves apart in time, so newest-first ordering puts the magnet at position
        // 0 and the cloud at position 1.
        Thread.sleep(5)
        SearchRepository.saveMagnetItem(magnet)
        waitFor { items().indexOf(magnet) == 0 && items().indexOf(cloud) == 1 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(magnet, intent.getParcelableExtra<MagnetItem>("magnet_item"))

        // Removes both rows from the shared store so they do not show up in later tests that list
        // favorites.
        SearchRepository.deleteMagnetItem(magnet)
        SearchRepository.deleteCloudItem(cloud)
        waitFor { !items().contains(magnet) && !items().contains(cloud) }
    }
}
