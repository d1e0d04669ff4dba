/*
 * Requests a WeChat donation order and routes the outcome into DonateViewModel, following the same
 * shape as the Alipay callback. Both outcomes post 1 to loading and report to the server through
 * reportWeChatPrepayId: code 1 with the order and prepay ids on success, or the error code with
 * empty strings on failure.
 */
package app.pay

import app.core.AppRuntime
import app.core.R
import app.http.HttpCallback
import com.velnoza.app.http.Resource
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call

class WeChatPayCallback(
    val viewModel: DonateViewModel,
    val donateAmount: Double
) : HttpCallback<WeChatPayOrder> {

    override fun request(): Call<Resource<WeChatPayOrder>> {
        return viewModel.retrofit.create(PayApi::class.java)
            .wechatDonate(AppRuntime.appId, AppRuntime.userId, donateAmount)
    }

    override fun onSuccess(t: WeChatPayOrder) {
        viewModel.loading.postValue(1)
        // The order is published only if it is for this app and its payID is 2, the same value
        // submitDonation uses to choose WeChat.
        if (t.appID != AppRuntime.appId || t.payID != 2) {
            viewModel.messageRes.postValue(R.string.velnoza_pay_info_error)
        } else {
            viewModel.weChatOrder.postValue(t)
        }
        DonateViewModel.reportWeChatResult(viewModel, 1, t.orderID, t.prepayID)
    }

    override fun onError(code: Int, msg: String) {
        viewModel.loading.postValue(1)
        when (code) {
            // The service-stopped codes here, 2100 and 3113, differ from the Alipay ones; unlisted
            // codes show as a toast with the number.
            2100, 3113 -> {
                viewModel.messageRes.postValue(R.string.velnoza_pay_server_stop)
            }
            3001 -> {
                viewModel.messageRes.postValue(R.string.velnoza_product_not_exists)
            }
            3002 -> {
                viewModel.messageRes.postValue(R.string.velnoza_product_error)
            }
            else -> {
                viewModel.toast.postValue(AppRuntime.app.getString(R.string.velnoza_http_error_code_str, code))
            }
        }
        viewModel.reportWeChatPrepayId(code, "", "")
    }

}
