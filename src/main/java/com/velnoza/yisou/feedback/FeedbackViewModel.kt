package com.velnoza.yisou.feedback

import android.arch.lifecycle.LiveData

import core.app.base.App
import core.app.base.network.RequestHelper

import com.velnoza.yisou.R

import support.arch.core.MutableLiveData
import support.arch.core.ViewModel

class FeedbackViewModel : ViewModel() {

    private val toastMessage = MutableLiveData<String>()

    /**
     * Empty text shows a toast and returns false. Otherwise the request is queued and success is
     * shown before any server response.
     */
    fun submitFeedback(text: String): Boolean {
        if (text.isEmpty()) {
            toastMessage.value = App.instance.getString(R.string.content_is_empty)
            return false
        }
        val request = FeedbackCallback(text)
        RequestHelper.request(request)
        toastMessage.value = App.instance.getString(R.string.feedback_successful)
        return true
    }

    fun getToastMessage(): LiveData<String> {
        return toastMessage
    }
}
