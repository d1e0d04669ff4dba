/*
 * Supplies a Retrofit call and receives either its unwrapped payload or an error code with
 * message.
 */
package app.http

import com.velnoza.app.http.Resource
import retrofit2.Call

interface HttpCallback<T> {

    fun request(): Call<Resource<T>>

    fun onSuccess(t: T)

    fun onError(code: Int, msg: String)
}
