/*
 * Owns one off-screen WebView with JavaScript and DOM storage on and images off, plus a
 * main-looper timeout handler and a loading flag that its WebPageClient and ConsoleClient share.
 * load starts a fresh load, and startTimeout separately starts the failure timer. cancelTimeout
 * followed by stopAndClear ends a session from any path. className must be set before the page
 * finishes, so the click script has a target.
 */
package app.webview

import android.annotation.SuppressLint
import android.os.Looper
import android.webkit.WebView
import app.ui.BaseToolbarActivity

internal class WebSession(activity:BaseToolbarActivity,val viewModel:CloudViewModel,val url:String,val timeoutSeconds:Int = 15){
    @SuppressLint("SetJavaScriptEnabled")
    val webView = WebView(activity).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = true
        settings.loadsImagesAutomatically = false
        webViewClient = WebPageClient(this, this@WebSession)
        webChromeClient = ConsoleClient(this, this@WebSession)
    }
    var loading = false
    val timeoutHandler = TimeoutHandler(this,Looper.getMainLooper())
    var className = ""
    fun reset() {
        cancelTimeout()
        stopAndClear()
    }

    fun startTimeout() {
        cancelTimeout()
        // Long multiplication: the default of 15 seconds becomes 15000 ms.
        timeoutHandler.sendEmptyMessageDelayed(0, timeoutSeconds * 1000L)
    }

    fun load() {
        stopAndClear()
        loading = true
        webView.loadUrl(url)
    }

    fun cancelTimeout() {
        // A null token removes every pending message and runnable, including a delayed click
        // posted by WebPageClient.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    fun stopAndClear() {
        // Acts only while loading, so repeated calls after the first do nothing. clearCache(true)
        // also deletes disk cache files.
        if (loading) {
            webView.stopLoading()
            webView.clearCache(true)
            loading = false
        }
    }

    /**
     * Clicks the first element with that class: "btn" gives
     * "javascript:document.getElementsByClassName('btn')[0].click()".
     */
    fun buildClickScript(className:String) = "javascript:document.getElementsByClassName('$className')[0].click()"
}
