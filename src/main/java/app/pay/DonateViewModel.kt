/*
 * Holds donation screen state and starts the payment requests. submitDonation validates and rounds
 * the typed amount, posts 0 to loading and hands the request to the WeChat or Alipay callback,
 * which later post an order, a message or a toast. The report methods send results to the pay
 * server as fire-and-forget calls. Requests run on PayConfig's pool, so the fields are written
 * with postValue.
 */
package app.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AppRuntime
import app.core.R
import app.http.HttpExecutor
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.WeChatPayOrder
import java.math.BigDecimal

class DonateViewModel : ViewModel() {

    /**
     * Holds a string resource id for a message to show, while toast carries already formatted
     * text.
     */
    val messageRes = MutableLiveData<Int>()
    val toast = MutableLiveData<String>()
    /**
     * 0 while a pay order request is in flight, 1 once it has finished either way.
     */
    val loading = MutableLiveData<Int>()
    val aliOrder = MutableLiveData<AliPayOrder>()
    val weChatOrder = MutableLiveData<WeChatPayOrder>()

    companion object {

        // Forward to the instance report methods; @JvmStatic also exposes them as static methods
        // to Java.
        @JvmStatic
        fun reportAliResult(
            viewModel: DonateViewModel,
            code: Int,
            order_id: String,
            encrypt: String
        ) = viewModel.reportAliEncrypt(code, order_id, encrypt)

        @JvmStatic
        fun reportWeChatResult(
            viewModel: DonateViewModel,
            code: Int,
            order_id: String,
            prepay_id: String
        ) = viewModel.reportWeChatPrepayId(code, order_id, prepay_id)

    }

    /**
     * Built once per view model from the baseUrl current at construction, with 15 as the second
     * createRetrofit argument; both callbacks reuse it.
     */
    val retrofit = AppRuntime.createRetrofit(PayConfig.baseUrl, 15)

    fun submitDonation(text: String, payType: Int) {
        val s = text.trim().toString()

        // Non-numeric input gives null (or NaN for "NaN") and is reported as too little.
        val money = s.toDoubleOrNull()

        // Bounds are inclusive: "0.01" and "3000" pass, "0.009" and "-5" are too little, and
        // "Infinity" parses and falls to the too-much check.
        if (money == null || money.isNaN() || money < PayConfig.MIN_AMOUNT) {
            messageRes.postValue(R.string.velnoza_donate_money_too_little)
            return
        }

        if (money > PayConfig.MAX_AMOUNT) {
            messageRes.postValue(R.string.velnoza_donate_money_too_much)
            return
        }

        // Rounds the typed decimal half-up to two decimals, e.g. 9.999 becomes 10.0 and 1.005
        // becomes 1.01. The check above ran on the unrounded value.
        val amount = BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        // Type 2 selects WeChat; any other value falls through to Alipay.
        if (payType == 2) {
            loading.postValue(0)
            HttpExecutor.execute(PayConfig.dispatcher, WeChatPayCallback(this, amount))
        } else {
            loading.postValue(0)
            HttpExecutor.execute(PayConfig.dispatcher, AliPayCallback(this, amount))
        }
    }

    fun reportWeChatPrepayId(code: Int, order_id: String, prepay_id: String) {
        HttpExecutor.execute(PayConfig.dispatcher) {
            retrofit.create(PayApi::class.java)
                .wechatPrepayId(
                    AppRuntime.appId,
                    AppRuntime.userId,
                    code,
                    order_id,
                    prepay_id
                )
        }
    }

    /**
     * Sends the Alipay client result for an order along with its encrypt value; the server
     * response is discarded.
     */
    fun reportAliPayResult(
        orderID: String,
        encrypt: String,
        resultStatusCode: String,
        resultMessage: String
    ) {
        HttpExecutor.execute(PayConfig.dispatcher) {
            retrofit.create(PayApi::class.java)
                .aliPayResult(
                    AppRuntime.appId,
                    AppRuntime.userId,
                    orderID,
                    encrypt,
                    resultStatusCode,
                    resultMessage
                )
        }
    }

    /**
     * Code 1 with order data marks a received order; an error code with empty strings marks a
     * failed order request.
     */
    fun reportAliEncrypt(code: Int, order_id: String, encrypt: String) {
        HttpExecutor.execute(PayConfig.dispatcher) {
            retrofit.create(PayApi::class.java)
                .aliEncryptReceive(
                    AppRuntime.appId,
                    AppRuntime.userId,
                    code,
                    order_id,
                    encrypt
                )
        }
    }

}
