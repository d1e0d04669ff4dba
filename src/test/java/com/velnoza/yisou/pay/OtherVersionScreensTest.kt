/*
 * Drives the feedback, donate and magnet-pay screens through their buttons. clickForToast reads
 * the toast each click produces, and keptFields reads the fields kept for a request path, which
 * confirms what was sent. Sends run in the background, so the server-side checks poll with
 * waitFor. The feedback test swaps the shared AppRuntime.httpFactory for one with another base
 * address and puts the old one back in finally, so later tests keep the usual factory.
 */
package com.velnoza.yisou.pay

import android.widget.EditText
import android.widget.TextView
import app.core.AppRuntime
import app.search.SearchScreen.idle
import com.velnoza.app.pay.PayScreen.clickForToast
import com.velnoza.app.pay.PayScreen.keptFields
import com.velnoza.app.pay.PayScreen.text
import com.velnoza.app.pay.PayScreen.waitFor
import com.velnoza.yisou.R
import com.velnoza.yisou.YiSouApp
import com.velnoza.yisou.feedback.FeedbackActivity
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The other versions' feedback, donate and magnet-pay screens, as the host opens them. */
@RunWith(RobolectricTestRunner::class)
class OtherVersionScreensTest {
    /**
     * The base path shared by the donate, pay_error and magnet_pay checks below.
     */
    private val api = "https://search-api.example/yisou/api/mobile"

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun feedbackRefusesEmptyTextAndSendsText() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Empty text is refused with content_is_empty, and the screen stays open.
        assertEquals(text(R.string.content_is_empty), clickForToast(activity, R.id.submit))
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.editText).setText("older screen feedback")
        assertEquals(text(R.string.feedback_successful), clickForToast(activity, R.id.submit))
        assertTrue(activity.isFinishing)
        // The screen finishes before the send completes, so the kept feedback field is polled
        // until the text appears.
        waitFor { keptFields("https://app-api.example/api/mobile/feedback", "feedback").contains("older screen feedback") }

        // unsent feedback is reported and stays on the screen
        val factory = AppRuntime.httpFactory
        AppRuntime.httpFactory = AppRuntime.createRetrofit("https://offline.example", 15L)
        try {
            val unsent = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            unsent.findViewById<EditText>(R.id.editText).setText("lost on the way")
            // A failed send shows velnoza_feedback_send_error and leaves the text on a screen that
            // stays open.
            assertEquals(text(R.string.velnoza_feedback_send_error), clickForToast(unsent, R.id.submit))
            assertFalse(unsent.isFinishing)
        } finally {
            AppRuntime.httpFactory = factory
        }
    }

    @Test
    fun donateChecksTheAmountAndHandsTheOrderToAlipay() {
        val activity = Robolectric.buildActivity(DonateActivity::class.java).setup().get()
        val amount = activity.findViewById<EditText>(R.id.editText)
        // Both a non-number and the text NaN are refused with donate_money_error.
        for (refused in listOf("abc", "NaN")) {
            amount.setText(refused)
            assertEquals(text(R.string.donate_money_error), clickForToast(activity, R.id.donate))
        }
        amount.setText("100000.01")
        // An amount just above 100000 is refused as too large before any order is made.
        assertEquals(text(R.string.donate_money_too_more), clickForToast(activity, R.id.donate))
        // an order (rounded to cents) goes to the stand-in PayTask, which answers unpaid
        amount.setText("5.678")
        assertEquals(text(R.string.pay_transaction_failed), clickForToast(activity, R.id.donate))
        // 5.678 is sent as 5.68, which shows the rounding to cents.
        assertTrue(keptFields("$api/donate", "money").contains("5.68"))
        // a refused order (code 2000) shows its message and the code is reported
        amount.setText("20")
        assertEquals(text(R.string.donate_encrypt_error), clickForToast(activity, R.id.donate))
        // The error report is sent in the background, so its code field is polled.
        waitFor { keptFields("$api/pay_error", "code").contains("2000") }
    }

    @Test
    fun magnetPayChargesThePriceTheStartUpSettingsSent() {
        // no price: refused
        assertEquals(R.string.donate_money_error, MagnetPayViewModel().apply { submitPayment(0.0) }.messageId.value)

        // The price comes from the start-up settings, so the screen opens only after config.money
        // is above zero.
        waitFor { YiSouApp.application.config.money > 0 }
        val controller = Robolectric.buildActivity(MagnetPayActivity::class.java).setup()
        val activity = controller.get()
        // The price is shown with two decimals, as 1.50.
        assertEquals(text(R.string.pay_amount, "1.50"), activity.findViewById<TextView>(R.id.moneyText).text.toString())
        assertEquals(text(R.string.pay_transaction_failed), clickForToast(activity, R.id.pay))
        assertTrue(keptFields("$api/magnet_pay", "money").contains("1.50"))
        // a recreated screen does not pay the same order again
        val shown = ShadowToast.shownToastCount()
        controller.recreate()
        repeat(10) { idle(); Thread.sleep(50) }
        // Idling ten times with 50 ms pauses gives a repeated payment time to show a toast; an
        // unchanged toast count means no second result appeared.
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
