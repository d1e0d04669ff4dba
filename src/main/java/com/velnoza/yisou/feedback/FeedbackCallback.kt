/*
 * Sends one feedback text to the server and turns the answer into a toast message. HttpExecutor
 * runs request() and then calls onSuccess or onError. Each of these posts a fixed localized string
 * into the LiveData it shares with FeedbackViewModel.
 */
package com.velnoza.yisou.feedback

import android.os.Build
import androidx.lifecycle.MutableLiveData
import app.core.AppRuntime
import app.http.AppApi
import app.http.HttpCallback

import com.velnoza.app.http.Resource
import com.velnoza.yisou.R
import com.velnoza.yisou.YiSouApp

import k.b.k.AppUtils

import retrofit2.Call

class FeedbackCallback(
    private val feedback: String,
    private val toastMessage: MutableLiveData<String>
) :
    HttpCallback<Boolean> {

    override fun onSuccess(t: Boolean) {
        // postValue accepts results from any thread. FeedbackActivity closes when it sees this
        // exact text.
        toastMessage.postValue(YiSouApp.application.getString(R.string.feedback_successful))
    }

    /**
     * Builds the submit call from the feedback text. The outcome goes to the screen's toasts.
     */
    override fun request(): Call<Resource<Boolean>> {
        val service = AppRuntime.httpFactory.create(AppApi::class.java)
        val body = AppUtils.prepareText(feedback)
        // Along with the text, the call carries the app id, channel and user id, plus the device
        // brand, model and SDK level.
        return service.submitFeedback(AppRuntime.appId, AppRuntime.appChannel, AppRuntime.userId, body, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT)
    }

    override fun onError(code: Int, message: String) {
        // The code and message are not shown; every failure produces the same text.
        toastMessage.postValue(YiSouApp.application.getString(R.string.velnoza_feedback_send_error))
    }

}
