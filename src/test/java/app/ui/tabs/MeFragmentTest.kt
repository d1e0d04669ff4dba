/*
 * Drives the Me tab. Toggling the search switches writes SearchPrefs and changes which sources
 * SearchRepository returns. The share, feedback and website rows start the matching activities.
 * The version row reports latest, shows an update dialog, or shows a network error. Repository
 * calls go through offMain so they run off the main thread.
 */
package app.ui.tabs

import android.content.Context
import android.content.Intent
import android.view.View
import app.core.AppRuntime
import app.data.dao.SearchRepository
import app.dialog.UpdateDialog
import app.prefs.SearchPrefs
import app.search.SearchScreen.idle
import app.search.SearchScreen.waitFor
import app.ui.AppHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.yisou.R
import com.velnoza.yisou.main.MainActivity
import com.velnoza.yisou.main.MainScreen.launch
import com.velnoza.yisou.main.MainScreen.waitQuiet
import d.a.b.update.UpdateChecker
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {
    private fun openMe(): MainActivity {
        val activity = launch().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.tab_me
        // Runs the tab switch's queued work so meFragment has a view before its rows are looked
        // up.
        idle()
        return activity
    }

    private fun row(activity: MainActivity, id: Int) = activity.meFragment.requireView().findViewById<View>(id)

    /** Room refuses queries on the main thread. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun searchSwitchesAreStoredAndDecideWhichSourcesSearchOffers() {
        // Both switches start on, so in each case the first click turns one off and the second
        // turns it back on.
        SearchPrefs().prefs.edit().putBoolean("cloud", true).putBoolean("magnet", true).commit()
        val activity = openMe()
        val kinds = listOf(
            Triple(R.id.cloudSearchSwitcher, "cloud") { SearchRepository.getCloudSources().size },
            Triple(R.id.magnetSearchSwitcher, "magnet") { SearchRepository.getMagnetSources().size })
        // For cloud and then magnet: sources exist while the switch is on, none come back once it
        // is off, and clicking again stores true.
        for ((id, key, count) in kinds) {
            assertTrue(offMain(count) > 0)
            row(activity, id).performClick()
            assertEquals(false, SearchPrefs().prefs.getBoolean(key, true))
            assertEquals(0, offMain(count))
            row(activity, id).performClick()
            assertEquals(true, SearchPrefs().prefs.getBoolean(key, false))
        }
    }

    @Test
    fun shareFeedbackAndWebsiteRowsOpenWhatTheySay() {
        val activity = openMe()
        row(activity, R.id.share).performClick()
        // The share row starts a chooser, so the actual share intent is carried in its
        // EXTRA_INTENT extra.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(activity.getString(R.string.share_text)))

        row(activity, R.id.feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        row(activity, R.id.webSite).performClick()
        assertEquals("https://www.yisou.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun websiteRowOpensTheStoredWebsiteWhenThisRunsCheckHasNotSucceeded() {
        waitQuiet()
        AppHolder.app.getSharedPreferences("website", Context.MODE_PRIVATE).edit().putString("website", "https://stored.example").commit()
        // a start whose config check does not get through
        UpdateChecker.isChecking.set(true)
        try { AppHolder.app.onCreate() } finally { UpdateChecker.isChecking.set(false) }
        val activity = openMe()
        row(activity, R.id.webSite).performClick()
        assertEquals("https://stored.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun versionCheckReportsLatestOfferOrError() {
        val activity = openMe()
        val check = { expected: () -> Boolean -> row(activity, R.id.version).performClick(); waitFor(expected) }
        val toast = { ShadowToast.getTextOfLatestToast() }
        check { toast() == activity.getString(R.string.app_is_the_latest_version) }

        // A running version code of 3000 makes the stub's offer newer, so the click opens an
        // UpdateDialog. The code is set back to 3100 before the callback type is checked.
        AppRuntime.appVersionCode = 3000
        val dialogs = { activity.meFragment.childFragmentManager.fragments.filterIsInstance<UpdateDialog>() }
        check { dialogs().isNotEmpty() }
        AppRuntime.appVersionCode = 3100
        assertTrue(dialogs().single().callback is MeResetCallback)

        // Pointing the HTTP factory at a host that does not resolve makes the version request
        // fail, which shows the IO error text.
        AppRuntime.httpFactory = AppRuntime.createRetrofit("https://unknown-host.example/", 2L)
        check { toast() == activity.getString(R.string.http_io_exception) }
    }
}
