/*
 * Shows the configured price, asks MagnetPayViewModel for a signed order when the pay button is
 * tapped, and runs the Alipay payment on a background thread. onCreate fills two text views from
 * config.moneyStr, then observes loadingState to show or hide a loading dialog, messageId to toast
 * errors and resultText to start the payment. The displayed text comes from config.moneyStr, while
 * the number submitted is config.money, read at tap time. progressDialog is the only UI state
 * kept, and each show or close passes through closeProgress.
 */
package com.velnoza.yisou.pay

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.velnoza.yisou.R
import com.velnoza.yisou.YiSouApp
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog.LoadingDialog
import app.http.HttpExecutor
import app.ui.BaseToolbarActivity

import kotlin.concurrent.thread

import k.b.k.AppUtils

/**
 * Fixed-price payment screen. The amount comes from YiSouApp.config, not from user input, and the
 * signed order string that comes back is handed to the Alipay SDK.
 */
class MagnetPayActivity : BaseToolbarActivity() {

    private var progressDialog: LoadingDialog? = null

    override fun getTitleRes() = R.string.pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magnet_pay)
        findViewById<TextView>(R.id.payAmountText).text = getString(
            R.string.magnet_pay_description_4,
            YiSouApp.application.config.moneyStr)
        findViewById<TextView>(R.id.moneyText).text = getString(
            R.string.pay_amount,
            YiSouApp.application.config.moneyStr)
        // Scoped to the activity, so the model and its last resultText survive a configuration
        // change.
        val viewModel = ViewModelProviders.of(this).get(MagnetPayViewModel::class.java)
        // 0 means the order request is running, any other value means it has finished
        viewModel.loadingState.observe(this, MagnetPayObserver<Int>(0) {
            if (it == 0) {
                showProgress()
            } else {
                dismissProgress()
            }
        })
        // With id 1, null values are dropped before the block runs, so the let only ever sees a
        // set resource id.
        viewModel.messageId.observe(this, MagnetPayObserver<Int>(1) { message ->
            message?.let { AppUtils.toast(this, getString(it)) }
        })
        // A recreated screen is handed the last order again; the screen before it has paid it.
        val handledOrder = viewModel.resultText.value
        viewModel.resultText.observe(this, object : Observer<String> {
            override fun onChanged(str: String?) {
                if (handledOrder != null && str === handledOrder) return
                HttpExecutor.dispatcher.post { str }
                // A null or empty order string is treated as an encryption error, and the SDK is
                // not started.
                if (str.isNullOrEmpty()) {
                    AppUtils.toast(this@MagnetPayActivity, getString(R.string.donate_encrypt_error))
                } else {
                    startPayment(str)
                }
            }
        })
        findViewById<Button>(R.id.pay).setOnClickListener(MagnetPayClickListener(viewModel))
    }

    /**
     * Holds the model rather than the activity and reads the config on each tap, so a change in
     * config.money is used on the next tap.
     */
    private class MagnetPayClickListener(
        private val model: MagnetPayViewModel
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val cf = YiSouApp.application.config
            model.submitPayment(cf.money)
        }
    }

    /**
     * The SDK call blocks until the user finishes or leaves the Alipay flow, so it runs on its own
     * thread and all toasts go back through runOnUiThread.
     */
    private fun startPayment(signedStr: String) {
        thread {
            val alipay = PayTask(this)
            val orderInfo = signedStr
            val result: Map<String, String>? = alipay.payV2(orderInfo, true)
            HttpExecutor.dispatcher.post { result }
            if (result == null) {
                runOnUiThread { AppUtils.toast(this, getString(R.string.pay_result_error)) }
                return@thread
            }
            var resultInfo: String? = null
            var resultStatus: String? = null
            var memo: String? = null
            // The outcome depends only on resultStatus; result and memo are collected, and any
            // other key is skipped.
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
                // Unlike the donate screen, the success toast quotes no amount.
                runOnUiThread { AppUtils.toast(this, getString(R.string.pay_finish)) }
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                runOnUiThread { AppUtils.toast(this, getString(R.string.pay_transaction_failed)) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeProgress()
    }

    private fun showProgress() {
        // Dismisses any open dialog before creating a new one, so a second running state never
        // leaves two dialogs on screen.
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
        // Tolerates being called after the state is saved, as happens from onDestroy, and clearing
        // the field makes a repeated close a no-op.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }

    /**
     * Id 0 passes every value through, id 1 passes only non-null values, and any other id passes
     * nothing.
     */
    private class MagnetPayObserver<T>(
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
