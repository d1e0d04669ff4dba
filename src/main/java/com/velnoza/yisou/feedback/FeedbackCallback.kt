package com.velnoza.yisou.feedback

import core.app.base.App
import core.app.base.network.ApiCallback
import core.app.base.network.ApiService

import com.velnoza.yisou.bean.Resource

import support.arch.core.Utils

import http.ApiCall

class FeedbackCallback(
    private val feedback: String
) :
    ApiCallback {

    override fun onSuccess(response: Any?) {
    }

    /**
     * Builds the submit call from the feedback text. Both result callbacks are empty, so responses
     * are not acted on.
     */
    override fun createCall(): ApiCall<Resource<Boolean>> {
        val service = App.instance.apiClient.create(ApiService::class.java)
        val body = Utils.toRequestBody(feedback)
        return service.submit(body)
    }

    override fun onError(code: Int, message: String) {
    }

}
