/*
 * Drives the detail screen under Robolectric for cloud and magnet items by clicking its action
 * rows, then checks the clipboard, the toasts, the started intents, the web controller's loaded
 * page and the progress fragment. Rows are the MoreItemLayout children of the item layout, matched
 * by their title text. Each click idles the main looper so that posted work has run before the
 * assertions. The favorite test builds the activity step by step, holds the first row as built,
 * and waits for that row object to be replaced. After every test, waitQuiet blocks until
 * background requests end.
 */
package com.velnoza.yisou.detail

import app.search.SearchScreen.waitFor
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import app.ui.AppHolder
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.common.MoreItemLayout
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    /**
     * A getter, not a stored value, so each use reads the Application of the test that is running
     * now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start, resume and visible before get() hands back the activity.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()

    /**
     * Only MoreItemLayout children count, so other child views are skipped and rows(...)[0] is
     * always the first action row.
     */
    private fun rows(activity: DetailActivity) = activity.findViewById<DetailItemLayout>(R.id.itemLayout).let { layout ->
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<MoreItemLayout>()
    }

    private fun titles(activity: DetailActivity) = rows(activity).map { it.findViewById<TextView>(R.id.title).text.toString() }

    private fun click(activity: DetailActivity, title: Int) {
        // first() throws when no row shows that title, so a missing row fails the test at this
        // point.
        rows(activity).first { it.findViewById<TextView>(R.id.title).text == app.getString(title) }.performClick()
        // Runs what the click posted to the main looper, so toasts and started activities exist
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! fails the test with a null pointer exception when nothing has been copied; only the
     * first clip item is read.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** Opens the screen and waits until the stored favorite state has replaced the first row. */
    private fun openWatched(intent: Intent): DetailActivity {
        // Only create() runs here, so the first row can be captured as onCreate built it, before
        // the later lifecycle steps.
        val controller = Robolectric.buildActivity(DetailActivity::class.java, intent).create()
        val first = rows(controller.get())[0]
        controller.start().resume().visible()
        // Compares identity, not title: the replacing row may show the same title, so only a new
        // object proves the stored state arrived.
        waitFor { rows(controller.get())[0] !== first }
        return controller.get()
    }

    /**
     * The favorite row sits first, so toggling waits for index 0 to show the target title, for
     * example favorite turning into favorite_successful after adding.
     */
    private fun toggle(activity: DetailActivity, from: Int, to: Int) {
        click(activity, from)
        waitFor { titles(activity)[0] == app.getString(to) }
    }

    /**
     * JUnit runs this even after a failed test, so requests started by any test end before the
     * next test sets up.
     */
    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun cloudDetailShowsNameAndRowsWork() {
        // The copy and browser checks below compare against cloudUrl, the last constructor
        // argument.
        val item = CloudItem("Some movie.mkv", "http://www.rufengso.net/d/1", "1 GB", "2020-01-01", "rufengso", 1, "https://share.example/s/abc")
        val activity = open(DetailActivity.createIntent(app, item))
        assertEquals("Some movie.mkv", activity.findViewById<TextView>(R.id.fileName).text.toString())
        // A cloud item whose link is not a netdisk share gets these five rows in this order;
        // titles are compared as resolved strings.
        assertEquals(listOf(R.string.favorite, R.string.open, R.string.copy_link, R.string.open_with_browser, R.string.tipOff).map { app.getString(it) }, titles(activity))

        click(activity, R.string.copy_link)
        assertEquals(item.cloudUrl, clip())
        assertEquals(app.getString(R.string.copy_successful), ShadowToast.getTextOfLatestToast())

        click(activity, R.string.open_with_browser)
        // nextStartedActivity removes the intent it returns, so each read gets the next started
        // intent, or null when none is left.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(item.cloudUrl, view.dataString)

        click(activity, R.string.tipOff)
        // Only the toast is checked here; the request is confirmed below.
        assertEquals(app.getString(R.string.tip_off_successful), ShadowToast.getTextOfLatestToast())
        // The stub lists what this user sent to a POST path when asked with GET.
        val client = AppHolder.app.httpFactory.callFactory() as OkHttpClient
        val sent = Request.Builder().url("https://search-api.example/yisou/api/mobile/tipoff").build()
        // The tip-off request runs in the background and may arrive after the toast, so the GET is
        // repeated until its body contains the link; use closes each response.
        waitFor { client.newCall(sent).execute().use { it.body()!!.string() }.contains(item.cloudUrl) }
    }

    @Test
    fun magnetDetailCopiesAndOpensOrSaysMissing() {
        val item = MagnetItem("Some album", "", "300 MB", "2020-01-02", 4, "magnet:?xt=urn:btih:0123456789abcdef")
        val activity = open(DetailActivity.createIntent(app, item))
        assertEquals("Some album", activity.findViewById<TextView>(R.id.fileName).text.toString())
        // A magnet item gets an extra row after favorite and has no open row.
        assertEquals(listOf(R.string.favorite, R.string.copy_link_and_open_thunder, R.string.copy_link, R.string.open_with_browser, R.string.tipOff).map { app.getString(it) }, titles(activity))

        // Without the download app: the magnet is copied, the user told, and the website opened.
        click(activity, R.string.copy_link_and_open_thunder)
        assertEquals(item.magnet, clip())
        assertEquals(app.getString(R.string.rocket_not_istalled), ShadowToast.getTextOfLatestToast())
        // The VIEW intent here opens the website after the missing-app toast.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        click(activity, R.string.open_with_browser)
        // The browser row passes the magnet URI itself as the intent data.
        assertEquals(item.magnet, shadowOf(activity).nextStartedActivity.dataString)
        click(activity, R.string.tipOff)
        assertEquals(app.getString(R.string.tip_off_successful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun baiduLinksGetSaveAndDownloadRowsThatEndInOpenFailOnTimeoutOrPageError() {
        val baidu = CloudItem("Baidu share", "http://www.rufengso.net/d/3", "2 GB", "2020-01-03", "rufengso", 1, "https://pan.baidu.com/s/1xyz")
        val activity = open(DetailActivity.createIntent(app, baidu))
        // A netdisk share link adds save and download rows after favorite, which makes six in all.
        assertEquals(listOf(R.string.favorite, R.string.save_to_cloud, R.string.download, R.string.copy_link, R.string.open_with_browser, R.string.tipOff).map { app.getString(it) }, titles(activity))
        // Without the netdisk app nothing is loaded.
        click(activity, R.string.save_to_cloud)
        assertEquals(app.getString(R.string.baidu_not_istalled), ShadowToast.getTextOfLatestToast())
        // A null lastLoadedUrl shows that nothing was loaded into the controller's web view while
        // the app was absent.
        assertNull(shadowOf(activity.webController!!.webView).lastLoadedUrl)

        // Registers the netdisk package with the shadow package manager, so later clicks pass the
        // installed check.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.netdisk" })
        click(activity, R.string.download)
        // Download loads the share link itself into the web view and shows a fragment tagged
        // progress while the page loads.
        assertEquals(baidu.cloudUrl, shadowOf(activity.webController!!.webView).lastLoadedUrl)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("progress"))
        // Advances the looper clock 15 seconds and runs the delayed work due in that span; the
        // test expects the timeout to have fired by then.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS)
        assertNull(activity.supportFragmentManager.findFragmentByTag("progress"))
        assertEquals(app.getString(R.string.open_fail), ShadowToast.getTextOfLatestToast())

        // Clears the recorded toasts, so the open_fail checked next can only come from this second
        // attempt.
        ShadowToast.reset()
        click(activity, R.string.save_to_cloud)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("progress"))
        val webView = activity.webController!!.webView
        // Calls the shadow web view's client directly with a null request and response to report a
        // page error, so the client must accept nulls.
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, null, null)
        // Runs the work that the error callback posted, which removes the progress fragment.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("progress"))
        assertEquals(app.getString(R.string.open_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favoriteRowRoundTrip() {
        // openWatched makes sure the stored state has already landed, so it cannot overwrite the
        // title after the first toggle.
        val cloud = openWatched(DetailActivity.createIntent(app, CloudItem("Fav cloud", "http://www.rufengso.net/d/fav", "1 KB", "2020-01-04", "rufengso", 3, "https://share.example/s/fav")))
        toggle(cloud, R.string.favorite, R.string.favorite_successful)
        assertEquals(app.getString(R.string.toast_favorite_successful), ShadowToast.getTextOfLatestToast())
        toggle(cloud, R.string.favorite_successful, R.string.favorite)
        // Removing shows its own toast, which differs from the toast for adding.
        assertEquals(app.getString(R.string.toast__remove_favorite_successful), ShadowToast.getTextOfLatestToast())

        // The same round trip for a magnet item; the toasts are not checked again.
        val magnet = openWatched(DetailActivity.createIntent(app, MagnetItem("Fav magnet", "", "1 KB", "2020-01-04", 3, "magnet:?xt=urn:btih:fav")))
        toggle(magnet, R.string.favorite, R.string.favorite_successful)
        toggle(magnet, R.string.favorite_successful, R.string.favorite)
    }

    @Test
    fun emptyLinksSayLinkError() {
        // Built without the last argument, so the item has no share link and opening it must fail.
        val activity = open(DetailActivity.createIntent(app, CloudItem("No link", "", "--", "--", "pansou", 0)))
        click(activity, R.string.open)
        assertEquals(app.getString(R.string.link_error), ShadowToast.getTextOfLatestToast())
        // A null result proves that no activity was started for the broken link.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
