/*
 * Runs Resource-wrapped Retrofit calls off the caller's thread and turns the outcome into
 * onSuccess or onError on an HttpCallback. The call is built by request() on the calling thread,
 * executed synchronously on a ThreadPoolDispatcher, and the callback methods then run on that pool
 * thread, which is why callers write LiveData with postValue. Two overloads fall back to the
 * shared pool of 10, and one wraps a plain lambda in callbacks that ignore the result.
 */
package app.http

import app.core.AppRuntime
import app.core.ThreadPoolDispatcher
import com.velnoza.app.http.Resource
import com.google.gson.JsonSyntaxException
import java.io.IOException
import k.b.k.AppUtils
import retrofit2.Call

object HttpExecutor {

    /**
     * Shared pool used whenever no dispatcher is passed.
     */
    val dispatcher = ThreadPoolDispatcher(10)

    /**
     * Error codes reported locally: 2 empty body, 3 I/O failure, 4 illegal state, 5 [JsonSyntaxException].
     */
    fun <T> execute(dispatcher: ThreadPoolDispatcher?, callback: HttpCallback<T>) {
        // The call is built on the caller's thread and executed on the dispatcher.
        val call = callback.request()
        (dispatcher ?: HttpExecutor.dispatcher).post {
            var code = 0
            var msg = ""
            try {
                // Blocks this pool thread until the response arrives; a Retrofit Call can be
                // executed only once, so each execute gets a fresh call from request().
                val response = call.execute()
                val resource = response.body()

                if (AppRuntime.debugMode) AppUtils.log(resource?.toString() ?: "body null", null)

                // Retrofit leaves body() null for unsuccessful HTTP responses as well as empty
                // bodies; both are reported with the local empty-body code.
                if (resource == null) {
                    code = Resource.Status.HTTP_RESPONSE_NULL
                    msg = "response null"
                    callback.onError(code, msg)
                } else if (resource.successful()) {
                    callback.onSuccess(resource.t)
                } else {
                    // Server-side failures pass the server's own status code and message through
                    // unchanged.
                    code = resource.status.code
                    msg = resource.status.msg
                    callback.onError(code, msg)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                code = Resource.Status.HTTP_IO_EXCEPTION
                msg = e.message.toString()
                callback.onError(code, msg)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                code = Resource.Status.HTTP_ILLEGAL_STATE
                msg = e.message.toString()
                callback.onError(code, msg)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                code = Resource.Status.JSON_SYNTAX_ERROR
                msg = e.message.toString()
                callback.onError(code, msg)
            }
        }
    }

    fun <T> execute(task: HttpCallback<T>) {
        execute(null, task)
    }

    /**
     * Fire-and-forget form: the request is sent, but the result and any error are dropped.
     */
    fun <T> execute(dispatcher: ThreadPoolDispatcher? = null, func: () -> Call<Resource<T>>) {
        execute(dispatcher, object : HttpCallback<T> {
            override fun request(): Call<Resource<T>> = func()

            override fun onSuccess(t: T) {
            }

            override fun onError(code: Int, msg: String) {
            }
        })
    }

}
