/*
 * Lets the user type an amount, has DonateViewModel fetch a signed order for it, and then runs the
 * Alipay payment on a background thread, reporting the outcome by toast. onCreate subscribes to
 * three LiveData fields of the model: loadingState shows or hides a loading dialog, messageId
 * shows error toasts, and resultText starts the payment. The typed amount is kept in donateAmount
 * so that the success toast can quote it after the SDK returns. progressDialog is the only UI
 * state the activity keeps, and every show, dismiss and destroy path goes through closeProgress.
 */
package com.velnoza.yisou.pay

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText

import com.alipay.sdk.app.PayTask
import com.velnoza.yisou.R
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog.LoadingDialog
import app.http.HttpExecutor
import app.ui.BaseToolbarActivity

import kotlin.concurrent.thread

import k.b.k.AppUtils

class DonateActivity : BaseToolbarActivity() {

    private var progressDialog: LoadingDialog? = null

    /**
     * Set on each click, before the order is requested, and read later from the payment thread for
     * the success toast; text that does not parse leaves 0.0 here.
     */
    private var donateAmount: Double = 0.0

    override fun getTitleRes() = R.string.donate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate)
        // The model is scoped to the activity and outlives recreation, so resultText may already
        // hold an order at this point.
        val viewModel = ViewModelProviders.of(this).get(DonateViewModel::class.java)
        // 0 means the order request is running, any other value means it has finished
        viewModel.loadingState.observe(this, DonateObserver<Int>(0) {
            if (it == 0) {
                showProgress()
            } else {
                dismissProgress()
            }
        })
        // Id 1 makes the observer drop null values, so a toast is shown only once a string
        // resource id has been set.
        viewModel.messageId.observe(this, DonateObserver<Int>(1) { message ->
            message?.let { AppUtils.toast(this, getString(it)) }
        })
        // A recreated screen is handed the last order again; the screen before it has paid it.
        val handledOrder = viewModel.resultText.value
        viewModel.resultText.observe(this, object : Observer<String> {
            override fun onChanged(str: String?) {
                if (handledOrder != null && str === handledOrder) return
                HttpExecutor.dispatcher.post { str }
                // A null or empty order string gets the error toast and never reaches the SDK.
                if (str.isNullOrEmpty()) {
                    AppUtils.toast(this@DonateActivity, getString(R.string.donate_encrypt_error))
                } else {
                    startPayment(str)
                }
            }
        })
        // The trimmed text is passed unchecked and submitDonation validates it; for example, "abc"
        // sets donateAmount to 0.0 and makes the model post donate_money_error.
        findViewById<Button>(R.id.donate).setOnClickListener {
            val editText = findViewById<EditText>(R.id.editText)
            val moneyStr = editText.text.toString().trim()
            donateAmount = moneyStr.toDoubleOrNull() ?: 0.0
            viewModel.submitDonation(moneyStr)
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so the call runs on a new thread and each toast is
     * sent back to the UI thread with runOnUiThread.
     */
    private fun startPayment(signedStr: String) {
        thread {
            val alipay = PayTask(this)
            val orderInfo = signedStr
            val result: Map<String, String>? = alipay.payV2(orderInfo, true)
            HttpExecutor.dispatcher.post { result }
            if (result == null) {
                runOnUiThread {
                    AppUtils.toast(this, getString(R.string.pay_result_error))
                }
                return@thread
            }
            var resultInfo: String? = null
            var resultStatus: String? = null
            var memo: String? = null
            // Only resultStatus decides which toast is shown; keys other than the three checked
            // here are ignored.
            for (key in result.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result[key]
                } else if (TextUtils.equals(key, "result")) {
                    resultInfo = result[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = result[key]
                }
            }
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                runOnUiThread {
                    AppUtils.toast(this, getString(R.string.donate_finish, donateAmount.toString()))
                }
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                runOnUiThread {
                    AppUtils.toast(this, getString(R.string.pay_transaction_failed))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeProgress()
    }

    private fun showProgress() {
        // Closing first means a repeated 0 state replaces the current dialog rather than leaving
        // an earlier one open with no reference to it.
        closeProgress()
        progressDialog = LoadingDialog.newInstance(getString(R.string.velnoza_loading), 0, true)
        progressDialog?.let {
            AppUtils.showDialog(it, supportFragmentManager, "progress", 0)
        }
    }

    override fun dismissProgress() {
        closeProgress()
    }

    private fun closeProgress() {
        // dismissAllowingStateLoss does not throw when state has already been saved, which can
        // happen when this runs from onDestroy.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    /**
     * Id 0 forwards every value, null included. Id 1 forwards only non-null values. Any other id
     * ignores all values.
     */
    private class DonateObserver<T>(
        private val id: Int,
        private val block: (T?) -> Unit
    ) : Observer<T> {
        override fun onChanged(value: T?) {
            when (id) {
                0 -> block(value)
                1 -> if (value != null) {
                    block(value)
                }
            }
        }
    }
}
