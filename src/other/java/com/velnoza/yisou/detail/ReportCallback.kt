/*
 * Carries a reported link and its note to the report endpoint. DetailViewModel.reportLink queues
 * it through RequestHelper after already showing its own toast. Neither result hook changes
 * anything on screen.
 */
package com.velnoza.yisou.detail

import core.app.base.App
import core.app.base.network.ApiCallback
import core.app.base.network.ApiService

import com.velnoza.yisou.bean.Resource

import support.arch.core.Utils

import http.ApiCall

class ReportCallback(
    private val url: String,
    private val text: String
) :
    ApiCallback {

    override fun onSuccess(response: Any?) {
    }

    override fun onError(code: Int, message: String) {
    }

    override fun createCall(): ApiCall<Resource<Boolean>> {
        val service = App.instance.apiClient.create(ApiService::class.java)
        // The url and text are each wrapped as a request body for ApiService.report.
        val api_url = Utils.toRequestBody(url)
        val error_url = Utils.toRequestBody(text)
        return service.report(api_url, error_url)
    }

}
