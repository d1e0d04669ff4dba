package app.feedback

import android.os.Build
import app.core.AppRuntime
import app.core.R
import app.http.AppApi
import app.http.HttpCallback
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import k.l.q_2
import k.l.w
import q.y

class FeedbackViewModel : w() {
    val message = q_2<Int>()
    val feedbacks = q_2<List<Feedback>>()
    val loading = q_2<Int>()
    private val api: y = AppRuntime.shared.createRetrofit(AppRuntime.host, 15)

    fun loadFeedbacks() {
        // Loading goes to 0 at start and to 1 on either outcome.
        loading.a(0)
        app.http.HttpExecutor.execute(object : HttpCallback<List<Feedback>>() {
            override fun request(): q.b<Resource<List<Feedback>>> = api.a(AppApi::class.java).getFeedbacks(AppRuntime.appId, AppRuntime.shared.userId)

            override fun onError(code: Int, msg: String) {
                loading.a(1)
                message.a(R.string.velnoza_feedback_list_error)
            }
            override fun onSuccess(t: List<Feedback>) {
                loading.a(1)
                feedbacks.a(t)
            }
        })
    }

    fun submitFeedback(text: String): Boolean {
        // Whitespace-only text is not empty and passes this check.
        if (text.isEmpty()) {
            message.a(R.string.velnoza_feedback_empty)
            return false
        }
        // With a null callback the result is ignored, so success is reported before the request
        // finishes.
        app.http.HttpExecutor.execute(null) { api.a(AppApi::class.java).submitFeedback(AppRuntime.appId, AppRuntime.channel, AppRuntime.shared.userId, text, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT) }
        message.a(R.string.velnoza_feedback_successful); return true
    }
}
