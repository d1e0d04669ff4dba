package com.velnoza.yisou.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.http.HttpExecutor

import com.velnoza.yisou.R
import com.velnoza.yisou.YiSouApp

class FeedbackViewModel : ViewModel() {

    private val toastMessage = MutableLiveData<String>()

    /**
     * Empty text shows a toast and returns false. Otherwise the request is queued and success is
     * shown before any server response.
     */
    fun submitFeedback(text: String): Boolean {
        if (text.isEmpty()) {
            toastMessage.value = YiSouApp.application.getString(R.string.content_is_empty)
            return false
        }
        val request = FeedbackCallback(text)
        HttpExecutor.execute(request)
        toastMessage.value = YiSouApp.application.getString(R.string.feedback_successful)
        return true
    }

    fun getToastMessage(): LiveData<String> {
        return toastMessage
    }
}
