/*
 * Shows a web page inside the app. The caller builds the launch intent with createIntent, and
 * onCreate reads its URL and title extras, loads the page with JavaScript and DOM storage on, and
 * mirrors load progress into the progress bar. Links with http or https stay in the WebView, while
 * a link with any other scheme is passed to an external app through an ACTION_VIEW intent. Back
 * presses walk the WebView history before closing the screen.
 */
package com.velnoza.yisou.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.AppHolder
import app.ui.BaseToolbarActivity
import app.core.shared.toast
import com.velnoza.yisou.R
import kotlinx.android.synthetic.main.activity_webview.*

@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : BaseToolbarActivity() {
    // The toolbar title comes from the TITLE extra in onCreate instead of from a resource.
    override fun getTitleRes(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val url = intent.getStringExtra(URL) ?: ""
        var title = intent.getStringExtra(TITLE) ?: ""
        // Titles longer than eight characters are cut to their first eight, so a 12-character
        // title shows only characters 0 to 7.
        if (title.length > 8) {
            title = title.substring(0, 8)
        }
        supportActionBar?.title = title

        webView.apply {
            settings.run {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadsImagesAutomatically = true
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    if (request?.url.toString().startsWith("http://") || request?.url.toString().startsWith("https://")) {
                        // Returning false lets the WebView load web links itself.
                        return false
                    }
                    // Any other scheme is handed to an external app
                    try {
                        // The activity is started from the application object rather than from
                        // this activity, which is why NEW_TASK is set; returning true below keeps
                        // the WebView from loading the link.
                        AppHolder.app.startActivity(Intent(Intent.ACTION_VIEW, request?.url).apply {
                            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(getString(R.string.link_error))
                    }
                    return true
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    this@WebViewActivity.progress.progress = newProgress
                }
            }
            loadUrl(url)
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"

        fun createIntent(context: Context, url: String, title: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(URL, url)
                putExtra(TITLE, title)
            }
        }
    }
}
