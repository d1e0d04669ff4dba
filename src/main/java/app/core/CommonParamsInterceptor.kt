/*
 * Adds common query parameters to every outgoing request: the user id, app version code, channel
 * and a short value r taken from the user id. Copies already in the URL are dropped first. A
 * parameter is not added when a form body already has a field with that name.
 */
package app.core

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import kotlin.random.Random

internal class CommonParamsInterceptor(val userId: String, val random: Random) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val url: HttpUrl = request.url()
        // r is a random index from 2 up to the id length, followed by the character two places
        // before it. For example, id "12ab9f" with index 4 gives "4a". Ids of two characters or
        // fewer get an empty r.
        val r = if (userId.length > 2) {
            val index = random.nextInt(2, userId.length)
            "" + index + userId[index - 2]
        } else ""
        val paramsSet = mutableSetOf<String>()
        val originalBody = request.body()
        // Only form bodies are checked, so any other body, or none, gets all four parameters
        // added.
        if (originalBody is FormBody) {
            for (i in 0 until originalBody.size()) {
                val name = originalBody.name(i)
                paramsSet.add(name)
            }
        }
        val builder = url.newBuilder()
            .removeAllQueryParameters("user_id")
            .removeAllQueryParameters("app_version_code")
            .removeAllQueryParameters("app_channel")
            .removeAllQueryParameters("r")
        if (!paramsSet.contains("user_id")) {
            builder.addQueryParameter("user_id", userId)
        }
        if (!paramsSet.contains("app_version_code")) {
            builder.addQueryParameter("app_version_code", AppRuntime.appVersionCode.toString())
        }
        if (!paramsSet.contains("app_channel")) {
            builder.addQueryParameter("app_channel", AppRuntime.appChannel)
        }
        if (!paramsSet.contains("r")) {
            builder.addQueryParameter("r", r)
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build())
    }
}
