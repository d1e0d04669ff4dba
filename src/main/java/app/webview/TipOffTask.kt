/*
 * Sends a tip-off of a URL and its text as a Retrofit call built from ApiService. The success and
 * error callbacks both discard the result.
 */
package app.webview

import app.ui.AppHolder
import d.a.b.update.ApiService
import app.http.HttpCallback
import com.velnoza.app.http.Resource
import k.b.k.AppUtils

internal class TipOffTask(private val url:String,private val text:String):HttpCallback<Boolean>{
    /**
     * Both url and text pass through AppUtils.prepareText before sending.
     */
    override fun request(): retrofit2.Call<Resource<Boolean>> = AppHolder.app.httpFactory.create(ApiService::class.java).tipoff(AppUtils.prepareText(url),AppUtils.prepareText(text))

    override fun onSuccess(t: Boolean) = Unit

    override fun onError(code: Int, msg: String) = Unit
}
