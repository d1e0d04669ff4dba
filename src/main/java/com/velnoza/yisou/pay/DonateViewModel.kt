package com.velnoza.yisou.pay

import com.velnoza.yisou.Globals
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.Resource
import com.velnoza.yisou.net.PayApi
import com.velnoza.yisou.net.RequestCallback
import com.velnoza.yisou.net.enqueue
import com.velnoza.yisou.net.execute

import java.math.BigDecimal

import m.a.b.o_2
import m.a.b.u

/**
 * Checks a donation amount and asks the server for a signed order. Results go out through
 * messageId, loadingState and resultText.
 */
class DonateViewModel : u() {

    val messageId = o_2<Int>()
    val loadingState = o_2<Int>()
    val resultText = o_2<String>()

    fun submitDonation(moneyStr: String) {
        val money = moneyStr.trim().toDoubleOrNull()
        // Rejects text that is not a number, and zero, negative or sub-cent amounts.
        if (money == null || money < 0.01) {
            messageId.a(R.string.donate_money_error)
            return
        }
        // 100000 itself is still accepted.
        if (money > 100000) {
            messageId.a(R.string.donate_money_too_more)
            return
        }
        // Rounds to cents before sending. For example, 3.1416 becomes 3.14 and 0.016 becomes 0.02.
        val moneyFixed = BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        // 0 marks the request as running, 1 as finished
        loadingState.a(0)
        enqueue(object : RequestCallback<String>() {
            override fun onRequest(): s.b<Resource<String>> {
                return Globals.retrofit().a(PayApi::class.java).donate(moneyFixed)
            }

            override fun onSuccess(t: String) {
                // The order string is published before loading ends, while on error loading ends
                // first.
                this@DonateViewModel.resultText.a(t)
                loadingState.a(1)
            }

            override fun onError(code: Int, msg: String) {
                loadingState.a(1)
                messageId.a(R.string.donate_encrypt_error)
                // The error code is also reported to the server; that call's result is ignored.
                execute(DonateReportErrorTask(code))
            }
        })
    }

    private class DonateReportErrorTask(
        private val code: Int
    ): Function0<Any?> {
        override fun invoke(): Any? {
            return Globals.retrofit().a(PayApi::class.java).reportError(code.toString())
        }
    }
}
