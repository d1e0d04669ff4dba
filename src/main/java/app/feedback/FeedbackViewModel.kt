/*
 * Loads and submits user feedback, exposing the results as LiveData for a screen to observe.
 * message carries a string resource id, feedbacks carries the fetched list, and loading carries a
 * busy flag. Each request sets loading to 0 on the calling thread and hands the call to
 * HttpExecutor. Its callback then posts 1 together with either the data or a message id.
 */
package app.feedback

import android.os.Build
import app.core.AppRuntime
import app.core.R
import app.http.AppApi
import app.http.HttpCallback
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import retrofit2.Call
import retrofit2.Retrofit

class FeedbackViewModel : ViewModel() {
    val message = MutableLiveData<Int>()
    val feedbacks = MutableLiveData<List<Feedback>>()
    /**
     * 0 means a request is running and 1 means it has finished, whether it succeeded or failed.
     */
    val loading = MutableLiveData<Int>()
    /**
     * Built once per ViewModel and shared by both requests.
     */
    private val retrofit: Retrofit = AppRuntime.createRetrofit(AppRuntime.host, 15)

    fun loadFeedbacks() {
        // Set directly rather than posted, so these methods are meant to be called on the main
        // thread; the callbacks use postValue, which works from the executor's thread.
        loading.value = 0
        app.http.HttpExecutor.execute(object : HttpCallback<List<Feedback>> {
            override fun request(): Call<Resource<List<Feedback>>> = retrofit.create(AppApi::class.java).getFeedbacks(AppRuntime.appId, AppRuntime.userId)

            override fun onError(code: Int, msg: String) {
                loading.postValue(1)
                message.postValue(R.string.velnoza_feedback_list_error)
            }
            override fun onSuccess(t: List<Feedback>) {
                loading.postValue(1)
                feedbacks.postValue(t)
            }
        })
    }

    fun submitFeedback(text: String): Boolean {
        // Only empty text is rejected before any network call; text made only of whitespace is
        // still sent.
        if (text.isEmpty()) {
            message.value = R.string.velnoza_feedback_empty
            return false
        }
        // Success is reported only once the server has taken the feedback; a failure is reported
        // as such.
        loading.value = 0
        app.http.HttpExecutor.execute(object : HttpCallback<Boolean> {
            override fun request(): Call<Resource<Boolean>> = retrofit.create(AppApi::class.java).submitFeedback(AppRuntime.appId, AppRuntime.appChannel, AppRuntime.userId, text, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT)

            override fun onError(code: Int, msg: String) {
                loading.postValue(1)
                message.postValue(R.string.velnoza_feedback_send_error)
            }
            override fun onSuccess(t: Boolean) {
                loading.postValue(1)
                message.postValue(R.string.velnoza_feedback_successful)
            }
        })
        // True means a request was started, not that it succeeded.
        return true
    }
}
