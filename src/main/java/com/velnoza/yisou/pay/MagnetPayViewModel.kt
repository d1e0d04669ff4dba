/*
 * Takes a fixed price as a number, checks its range, rounds it to cents and asks PayApi.magnetPay
 * for a signed order string through HttpExecutor. loadingState goes to 0 before the request and is
 * posted as 1 when it ends. On success the order goes to resultText; on failure messageId gets an
 * error resource and the error code is reported through PayApi.reportError.
 */
package com.velnoza.yisou.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.http.HttpCallback
import app.http.HttpExecutor
import com.velnoza.app.http.Resource
import com.velnoza.yisou.R
import com.velnoza.yisou.YiSouApp

import java.math.BigDecimal

import retrofit2.Call

class MagnetPayViewModel : ViewModel() {

    val messageId = MutableLiveData<Int>()
    val loadingState = MutableLiveData<Int>()
    val resultText = MutableLiveData<String>()

    fun submitPayment(money: Double) {
        // Zero and negative prices are refused here, along with anything below one cent.
        if (money < 0.01) {
            messageId.value = R.string.donate_money_error
            return
        }
        if (money > 100000) {
            messageId.value = R.string.donate_money_too_more
            return
        }
        // Rounds half up to two decimals; for example, 9.999 becomes 10.0 and 12.344 becomes
        // 12.34.
        val moneyFixed = BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        // 0 marks the request as running, 1 as finished
        loadingState.value = 0
        HttpExecutor.execute(object : HttpCallback<String> {
            override fun request(): Call<Resource<String>> {
                return YiSouApp.application.retrofit().create(PayApi::class.java).magnetPay(moneyFixed)
            }

            override fun onSuccess(t: String) {
                this@MagnetPayViewModel.resultText.postValue(t)
                loadingState.postValue(1)
            }

            // loadingState is posted first so that the dialog closes even though messageId and the
            // report follow.
            override fun onError(code: Int, msg: String) {
                loadingState.postValue(1)
                messageId.postValue(R.string.donate_encrypt_error)
                HttpExecutor.execute(null, MagnetReportErrorTask(code))
            }
        })
    }

    /**
     * Defers building the reportError call until HttpExecutor invokes the task, and sends the code
     * as a string.
     */
    private class MagnetReportErrorTask(
        private val code: Int
    ): Function0<Call<Resource<Boolean>>> {
        override fun invoke(): Call<Resource<Boolean>> {
            return YiSouApp.application.retrofit().create(PayApi::class.java).reportError(code.toString())
        }
    }
}
