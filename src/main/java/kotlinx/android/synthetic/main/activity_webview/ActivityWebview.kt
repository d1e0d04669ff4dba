/*
 * Looks up the web view and progress bar by id on every access, without caching.
 */
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import com.velnoza.yisou.R

/**
 * activity_webview 中的视图（代替已不可用的 synthetic 视图插件）；toolbar 用 BaseActivity 的成员
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
