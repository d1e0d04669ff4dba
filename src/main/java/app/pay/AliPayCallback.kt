/*
 * Requests an Alipay donation order for a fixed amount and routes the result into
 * DonateViewModel's LiveData. Both outcomes post 1 to loading, closing the 0 posted by
 * submitDonation, and both report back to the server through reportAliEncrypt: code 1 with the
 * order data on success, or the error code with empty strings on failure.
 */
package app.pay

import app.core.AppRuntime
import app.core.R
import app.http.HttpCallback
import com.velnoza.app.http.Resource
import com.velnoza.app.pay.AliPayOrder
import retrofit2.Call

class AliPayCallback(
    val viewModel: DonateViewModel,
    val donateAmount: Double
) : HttpCallback<AliPayOrder> {

    override fun request(): Call<Resource<AliPayOrder>> {
        return viewModel.retrofit.create(PayApi::class.java)
            .aliDonate(AppRuntime.appId, AppRuntime.userId, donateAmount)
    }

    override fun onSuccess(t: AliPayOrder) {
        viewModel.loading.postValue(1)
        // An order is published only if it belongs to this app and has both an order id and an
        // encrypt value; otherwise a pay-info error is shown, yet the report still sends whatever
        // order data arrived.
        if (t.appID != AppRuntime.appId || t.orderID.isEmpty() || t.encrypt.isEmpty()) {
            viewModel.messageRes.postValue(R.string.velnoza_pay_info_error)
        } else {
            viewModel.aliOrder.postValue(t)
        }
        DonateViewModel.reportAliResult(viewModel, 1, t.orderID, t.encrypt)
    }

    override fun onError(code: Int, msg: String) {
        viewModel.loading.postValue(1)
        // 2000 and 3000 both mean the pay service is stopped; unlisted codes, including
        // HttpExecutor's local codes 2 to 5, show as a toast with the number.
        when (code) {
            2000, 3000 -> {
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
        viewModel.reportAliEncrypt(code, "", "")
    }

}
