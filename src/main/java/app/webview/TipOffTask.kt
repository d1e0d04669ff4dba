package app.webview

import app.ui.AppHolder
import d.a.b.update.ApiService
import app.http.HttpCallback
import com.velnoza.app.http.Resource
import k.b.k.v

internal class TipOffTask(private val url:String,private val text:String):HttpCallback<Boolean>{
    /**
     * Both url and text pass through v.a before sending.
     */
    override fun request(): retrofit2.Call<Resource<Boolean>> = AppHolder.app.httpFactory.create(ApiService::class.java).tipoff(v.a(url),v.a(text))

    /**
     * The result is ignored because the success message was shown before sending.
     */
    override fun onSuccess(t: Boolean) = Unit

    override fun onError(code: Int, msg: String) = Unit
}
