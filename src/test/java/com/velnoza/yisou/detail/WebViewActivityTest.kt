/*
 * Opens the web view screen with a page address and a title, checks the shortened toolbar title
 * and the loaded page, and then drives back presses through the shadow web view's history flag.
 */
package com.velnoza.yisou.detail

import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.activity_webview.webView

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun loadsUrlWithShortTitleAndBackWalksHistory() {
        val intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "https://www.example.com/page", "A long page title")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The title is cut to its first eight characters: "A long page title" becomes "A long p".
        assertEquals("A long p", activity.toolbar!!.title.toString())
        val web = shadowOf(activity.webView)
        assertEquals("https://www.example.com/page", web.lastLoadedUrl)

        // With history faked as present, back steps the page back once and the screen stays open;
        // once the flag is false, back finishes the screen.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
