package com.velnoza.yisou.feedback

import android.os.Build
import app.core.AppRuntime
import app.http.AppApi
import app.http.HttpCallback

import com.velnoza.app.http.Resource

import k.b.k.v

import retrofit2.Call

class FeedbackCallback(
    private val feedback: String
) :
    HttpCallback<Boolean> {

    override fun onSuccess(t: Boolean) {
    }

    /**
     * Builds the submit call from the feedback text. Both result callbacks are empty, so responses
     * are not acted on.
     */
    override fun request(): Call<Resource<Boolean>> {
        val service = AppRuntime.httpFactory.create(AppApi::class.java)
        val body = v.a(feedback)
        return service.submitFeedback(AppRuntime.appId, AppRuntime.channel, AppRuntime.userId, body, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT)
    }

    override fun onError(code: Int, message: String) {
    }

}
