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
     * Empty text shows a toast and returns false. Otherwise the request is queued and its outcome
     * is shown once the server answers.
     */
    fun submitFeedback(text: String): Boolean {
        if (text.isEmpty()) {
            toastMessage.value = YiSouApp.application.getString(R.string.content_is_empty)
            return false
        }
        HttpExecutor.execute(FeedbackCallback(text, toastMessage))
        return true
    }

    fun getToastMessage(): LiveData<String> {
        return toastMessage
    }
}
