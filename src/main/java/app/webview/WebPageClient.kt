/*
 * Drives the hidden WebSession page. When a Baidu pan page finishes loading, it clicks the element
 * named by session.className. When the page tries to open a bdnetdisk link, it passes that link to
 * the view model. On any load or HTTP error, it ends the session and reports failure. Each path
 * first cancels the timeout and calls stopAndClear, which turns loading off, so later callbacks
 * for the same session return early.
 */
package app.webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.MainThreadDispatcher

internal class WebPageClient(view:WebView,private val session:WebSession):WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        when {
            view == null -> return
            !session.loading -> return
            view.progress != 100 -> return
            !(url?.contains("https://pan.baidu.com/")?:false) -> return
        }
        session.cancelTimeout()
        // Give the page a moment before clicking the target element
        session.timeoutHandler.postDelayed({
            view.loadUrl(session.buildClickScript(session.className))
            session.stopAndClear()
        }, 500)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        session.cancelTimeout()
        session.stopAndClear()
        session.viewModel.showOpenFailedOnPageError()
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, response)
        session.cancelTimeout()
        session.stopAndClear()
        session.viewModel.showOpenFailedOnPageError()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url
        // Returning true stops the WebView from loading the intercepted link itself.
        if (url?.toString()?.contains("bdnetdisk")==true){
            MainThreadDispatcher().post{ session.viewModel.openInNetdisk(url) }
            // Handed off: the load timeout must not report a failure later.
            session.cancelTimeout()
            session.stopAndClear()
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }



}
