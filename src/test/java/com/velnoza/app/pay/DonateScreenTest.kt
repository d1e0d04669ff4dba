/*
 * Drives DonateActivity. An amount is typed and a pay button is clicked. The test then checks the
 * toast, whether the activity finishes, and the fields the stub kept at each pay endpoint. It
 * covers amount bounds, refusal codes, callbacks that reject orders, and a shadowed PayTask that
 * answers with a paid result.
 */
package com.velnoza.app.pay

import android.widget.EditText
import app.core.AppRuntime
import app.core.R
import app.dialog.WXEntryActivity
import app.pay.AliPayCallback
import app.pay.DonateViewModel
import app.pay.WeChatPayCallback
import com.alipay.sdk.app.PayTask
import com.velnoza.app.pay.PayScreen.clickForToast
import com.velnoza.app.pay.PayScreen.keptFields
import com.velnoza.app.pay.PayScreen.text
import com.velnoza.app.pay.PayScreen.waitFor
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class DonateScreenTest {
    /**
     * Base path of the pay endpoints. keptFields reads what each sub-path kept for this user.
     */
    private val pay = "https://pay.example/api/pay"

    private fun open(amount: String) = Robolectric.buildActivity(DonateActivity::class.java).setup().get().also {
        it.findViewById<EditText>(R.id.editText).setText(amount)
    }

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun aliPayOrderGoesToPayTaskAndWeChatOrderToTheWeChatSdk() {
        // 3000 is the highest amount taken; the stand-in PayTask answers unpaid, which is reported
        assertEquals(text(R.string.velnoza_pay_error), clickForToast(open("3000"), R.id.aliPay))
        // After the unpaid answer, status 6001 is reported to ali_pay_result. The order request
        // kept code 1 at ali_encrypt_receive.
        waitFor { keptFields("$pay/ali_pay_result", "result_status_code").contains("6001") }
        assertTrue(keptFields("$pay/ali_encrypt_receive", "code").contains("1"))

        // 0.01 is the lowest; the WeChat order reaches the SDK (which has no WeChat app to open)
        open("0.01").findViewById<android.view.View>(R.id.weChatPay).performClick()
        // Reading appId can throw before an order has set it, hence runCatching. The wait ends
        // once the order has set it to the stub's id.
        waitFor { runCatching { WXEntryActivity.appId }.getOrNull() == "wx0000000000stub" }
        waitFor { keptFields("$pay/wechat_app_prepay_id", "code").contains("1") }
    }

    @Test
    fun amountsOutOfBoundsAreRefused() {
        // Input that is not a number, an amount under 0.01, and NaN all get the too-little
        // message.
        for (amount in listOf("abc", "0.009", "NaN")) {
            assertEquals(text(R.string.velnoza_donate_money_too_little), clickForToast(open(amount), R.id.aliPay))
        }
        // One cent over 3000 gets the too-much message.
        assertEquals(text(R.string.velnoza_donate_money_too_much), clickForToast(open("3000.01"), R.id.weChatPay))
    }

    @Test
    fun refusedOrdersShowTheirMessageByCodeAndAreReported() {
        // the stub refuses these amounts with codes 2000, 3001, 3002 (Alipay) and 2100, 2000 (WeChat)
        assertEquals(text(R.string.velnoza_pay_server_stop), clickForToast(open("20"), R.id.aliPay))
        assertEquals(text(R.string.velnoza_product_not_exists), clickForToast(open("30.01"), R.id.aliPay))
        assertEquals(text(R.string.velnoza_product_error), clickForToast(open("30.02"), R.id.aliPay))
        assertEquals(text(R.string.velnoza_pay_server_stop), clickForToast(open("21"), R.id.weChatPay))
        // The same amount, 20, maps to a different outcome per button. Through the aliPay button
        // it gets the server-stop text, while here code 2000 is shown through the generic format
        // with the code filled in.
        assertEquals(text(R.string.velnoza_http_error_code_str, 2000), clickForToast(open("20"), R.id.weChatPay))
        waitFor { keptFields("$pay/ali_encrypt_receive", "code").containsAll(listOf("2000", "3001", "3002")) }
        waitFor { keptFields("$pay/wechat_app_prepay_id", "code").containsAll(listOf("2100", "2000")) }
    }

    @Test
    fun ordersNotForThisAppAreNotPaid() {
        val viewModel = DonateViewModel()
        // These orders differ from one another in appId and in the order id. The test expects all
        // three callbacks to set the pay-info error and to publish neither order.
        AliPayCallback(viewModel, 1.0).onSuccess(AliPayOrder(AppRuntime.appId + 1, 1, "donate", "A1", "e"))
        AliPayCallback(viewModel, 1.0).onSuccess(AliPayOrder(AppRuntime.appId, 1, "donate", "", "e"))
        WeChatPayCallback(viewModel, 1.0).onSuccess(WeChatPayOrder(AppRuntime.appId, 1, "donate", "W1", "wx", "m", "p", "k", "n", "t", "s"))
        waitFor { viewModel.messageRes.value == R.string.velnoza_pay_info_error }
        assertNull(viewModel.aliOrder.value)
        assertNull(viewModel.weChatOrder.value)
    }

    /** Test code only: an Alipay that answers paid. */
    @Implements(PayTask::class)
    class PaidPayTask {
        @Implementation
        fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> = mapOf("resultStatus" to "9000")
    }

    @Test
    @Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk.app"])
    fun aPaidDonationThanksAndCloses() {
        val activity = open("5")
        assertEquals(text(R.string.velnoza_thanks_for_donate), clickForToast(activity, R.id.aliPay))
        assertTrue(activity.isFinishing)
    }
}
