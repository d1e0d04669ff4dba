/*
 * Robolectric tests for AppBootCallback's handling of version, feedback-reply and announcement
 * results, for UpdateCheckCallback's outcomes, and for the query parameters
 * CommonParamsInterceptor adds. They share AppRuntime's static fields and the app's preferences
 * with the app's own start. So the first test waits for pending requests, the globals it sets are
 * reset afterwards, and every test ends with waitQuiet.
 */
package app.core

import android.os.Looper
import app.announce.AnnounceStore
import app.http.HttpExecutor
import app.version.AppVersionStore
import com.velnoza.app.CommonInfo
import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BootCheckTest {

    private fun version(version: Int, code: Int) = AppVersion(version, code, "new", true, false, true, "w", "a")

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun bootCheckStoresChangesAndTellsTheListener() {
        val versions = AppVersionStore(AppRuntime.app)
        val announces = AnnounceStore(AppRuntime.app)
        // the start's own boot check (against the stub) is done
        val pool = HttpExecutor.dispatcher.executor as ThreadPoolExecutor
        // Polls up to 100 times, 50 ms apart (about 5 s), until the HTTP pool has nothing running
        // or queued.
        repeat(100) { if (pool.activeCount > 0 || pool.queue.isNotEmpty()) Thread.sleep(50) }
        val heard = mutableListOf<Any>()
        val listener = object : AppRuntime.UpdateListener {
            override fun onNewVersion(version: AppVersion) { heard.add(version) }
            override fun onFeedbackReply(feedbackReply: FeedbackReply) { heard.add(feedbackReply) }
            override fun onNewAnnounce(announce: Announce) { heard.add(announce) }
            override fun onFailure(code: Int, msg: String) { heard.add(code) }
        }
        val local = version(7, 3100)
        val localAnnounce = Announce(4, "old", 3000, 3199, 0L, 1L, true)
        val announce = Announce(5, "new", 3000, 3199, 0L, 1L, false)
        // Both flags start true, and the later reads use a default of true, so assertFalse passes
        // only if the callback stored false.
        versions.prefs.edit().putBoolean("skip_this_update", true).commit()
        announces.prefs.edit().putBoolean("do_not_show_again", true).commit()
        // With no latest version known, the newer version counts as news; the second half of the
        // test covers the opposite case.
        AppRuntime.latestVersion = null

        // a newer version, a reply and a changed announcement: all stored and passed on
        AppBootCallback(local, versions, listener, localAnnounce, announces)
            .onSuccess(CommonInfo(FeedbackReply(2), announce, version(8, 3101)))
        // Listener order is version, then reply, then announcement, and each result is also
        // written to preferences or AppRuntime.
        assertEquals(listOf(version(8, 3101), FeedbackReply(2), announce), heard)
        assertEquals(3101, versions.prefs.getInt("app_version_code", 0))
        assertFalse(versions.prefs.getBoolean("skip_this_update", true))
        assertEquals(version(8, 3101), AppRuntime.latestVersion)
        assertEquals(FeedbackReply(2), AppRuntime.feedbackReply)
        assertEquals("new", announces.prefs.getString("content", ""))
        assertFalse(announces.prefs.getBoolean("do_not_show_again", true))

        // unchanged versions and no reply tell nothing; a changed version, once latestVersion is
        // known, is stored but not told
        heard.clear()
        // The received announcement now equals the local one, reply 0 stands for no reply, and the
        // version equals local, so nothing is heard.
        AppBootCallback(local, versions, listener, announce, announces)
            .onSuccess(CommonInfo(FeedbackReply(0), announce, local))
        AppBootCallback(local, versions, listener, announce, announces)
            .onSuccess(CommonInfo(FeedbackReply(0), announce, version(9, 3102)))
        assertEquals(emptyList<Any>(), heard)
        // Version 9 is stored even though latestVersion, still version 8 from above, kept the
        // listener silent.
        assertEquals(9, versions.prefs.getInt("version", 0))
        AppRuntime.latestVersion = null
        AppRuntime.feedbackReply = null
    }

    @Test
    fun updateCheckReportsNewerLatestOrFailure() {
        val results = mutableListOf<Any>()
        val check = UpdateCheckCallback({ results.add(it.appVersionCode) }, { results.add("latest") }, { results.add(it) })
        check.onSuccess(version(8, AppRuntime.appVersionCode + 1))
        check.onSuccess(version(8, AppRuntime.appVersionCode))
        check.onError(100, "")
        // Expects a higher code to pass its code on, an equal code and error 100 to count as
        // latest, and error 3 to count as a failure.
        check.onError(3, "")
        // Runs the tasks queued on the main looper, so callbacks posted there are recorded before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(AppRuntime.appVersionCode + 1, "latest", "latest", 3), results)
    }

    private fun intercept(userId: String, request: Request): HttpUrl {
        var sent: Request? = null
        // Random(1) is seeded, so r is the same on every run. The second interceptor ends the
        // chain: it keeps the rewritten request and answers 200 with an empty body, so nothing
        // reaches the network.
        OkHttpClient.Builder()
            .addInterceptor(CommonParamsInterceptor(userId, Random(1)))
            .addInterceptor { chain ->
                sent = chain.request()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build()
            }.build().newCall(request).execute()
        return sent!!.url()
    }

    @Test
    fun commonParametersAreAddedOnceUnlessSentAsFormFields() {
        val url = intercept("7abcdef", Request.Builder().url("https://app-api.example/x?user_id=old&r=1&q=k")
            .post(FormBody.Builder().add("app_channel", "form").build()).build())
        // The old user_id is replaced rather than joined by a second value.
        assertEquals(listOf("7abcdef"), url.queryParameterValues("user_id"))
        assertEquals("${AppRuntime.appVersionCode}", url.queryParameter("app_version_code"))
        // app_channel stays out of the query because the POST form already carries it.
        assertNull(url.queryParameter("app_channel"))
        assertEquals("k", url.queryParameter("q"))
        // r is an index into the id followed by the character two places before it
        val r = url.queryParameterValues("r").single()!!
        // For example, r = "4b" gives index 4, and "7abcdef"[2] is 'b'; the index stays below the
        // id's length of 7.
        val index = r.dropLast(1).toInt()
        assertTrue(index in 2 until 7)
        assertEquals("7abcdef"[index - 2], r.last())

        val short = intercept("ab", Request.Builder().url("https://app-api.example/x").build())
        // A 2-character id leaves no index from 2 up to below its length, so r is empty. With no
        // form field, app_channel comes from AppRuntime.appChannel.
        assertEquals("", short.queryParameter("r"))
        assertEquals(AppRuntime.appChannel, short.queryParameter("app_channel"))
    }
}
