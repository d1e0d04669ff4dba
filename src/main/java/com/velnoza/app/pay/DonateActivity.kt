/*
 * Shows a donation screen: an optional title and tip lines come from the intent, and the typed
 * amount goes to DonateViewModel with pay mode 1 or 2. The orders the view model publishes then
 * start Alipay or WeChat Pay. LiveData from the view model drives toasts, the progress dialog and
 * orders, so onCreate sets up every observer before the buttons can submit. Alipay blocks on a
 * worker thread and reports back before toasting; WeChat only sends a PayReq.
 */
package com.velnoza.app.pay

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.AppRuntime
import app.core.R
import app.pay.DonateViewModel
import app.pay.PayListenerRegistry
import app.dialog.BaseActivity
import app.dialog.WXEntryActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import k.b.k.AppUtils
import kotlin.concurrent.thread

class DonateActivity : BaseActivity(), PayListenerRegistry.PayListener {

    private lateinit var viewModel: DonateViewModel

    override fun getToolbarColor(): Int = AppRuntime.colorPrimary

    override fun findToolbar(): Toolbar? {
        // Null when the layout has no view with that id or it is not a Toolbar, so callers must
        // handle a missing toolbar.
        val v: View? = findViewById(R.id.velnozaToolbar)
        return if (v is Toolbar) v else null
    }

    override fun getTitleRes() = R.string.velnoza_donate

    override fun onNavigationClick() = onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.velnoza_activity_donate)
        findViewById<Button>(R.id.aliPay).background = AppUtils.buttonBackground(this)
        findViewById<Button>(R.id.weChatPay).background = AppUtils.buttonBackground(this)
        // A missing or empty title extra leaves the title from getTitleRes in place.
        val title = intent?.getStringExtra("title") ?: ""
        if (title.isNotEmpty()) {
            findToolbar()?.apply {
                setTitle(title)
            }
        }
        val tipArray = intent?.getStringArrayExtra("tip_array") ?: arrayOf()
        val topMargin = AppUtils.dpToPx(resources, 10f)
        val sideMargin = AppUtils.dpToPx(resources, 15f)
        // pos counts up from 0, so tips are inserted at the top of contentLayout in array order,
        // ahead of the layout's own children; with two tips they land at indices 0 and 1.
        var pos = 0
        for (tip in tipArray) {
            val tv = TextView(this)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv.setTextColor(Color.argb(255, 102, 102, 102))
            tv.text = tip
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(sideMargin, topMargin, sideMargin, 0)
            findViewById<LinearLayout>(R.id.contentLayout).addView(tv, pos++, lp)
        }

        // The view model is scoped to the activity and outlives recreation, which is why the
        // orders it already holds must be skipped below.
        viewModel = ViewModelProviders.of(this).get(DonateViewModel::class.java)
        viewModel.messageRes.observe(this, Observer { AppUtils.toast(this, it) })
        viewModel.toast.observe(this, Observer { AppUtils.toast(this, it) })
        // 0 shows the progress dialog, any other value hides it
        viewModel.loading.observe(this, Observer {
            if (it == 0) {
                showProgressDialog()
            } else {
                dismissProgress()
            }
        })
        // A recreated screen is handed the last orders again; the screen before it has paid them.
        val handledAliOrder = viewModel.aliOrder.value
        val handledWeChatOrder = viewModel.weChatOrder.value
        // The check uses reference identity, so only the exact object seen at creation is skipped;
        // a new order with equal fields is still paid.
        viewModel.aliOrder.observe(this, Observer { if (it !== handledAliOrder) payWithAliPay(it) })
        viewModel.weChatOrder.observe(this, Observer { if (it !== handledWeChatOrder) payWithWeChat(it) })
        // pay mode: 1 = Alipay, 2 = WeChat Pay
        findViewById<Button>(R.id.aliPay).setOnClickListener {
            viewModel.submitDonation(findViewById<EditText>(R.id.editText).text.toString(), 1)
        }
        findViewById<Button>(R.id.weChatPay).setOnClickListener {
            viewModel.submitDonation(findViewById<EditText>(R.id.editText).text.toString(), 2)
        }

        PayListenerRegistry.addListener(this)
    }

    override fun onDestroy() {
        // Undoes the addListener from onCreate before the activity is torn down.
        PayListenerRegistry.removeListener(this)
        super.onDestroy()
    }

    private fun payWithAliPay(order: AliPayOrder) {
        // payV2 blocks until Alipay returns, so it runs off the main thread and every UI touch
        // goes back through runOnUiThread.
        thread {
            val task = PayTask(this)
            val result = task.payV2(order.encrypt, true)
            // The result is reported before any toast; a null map is sent as the string "null" for
            // both status and full result.
            viewModel.reportAliPayResult(order.orderID,
                order.encrypt,
                result?.get("resultStatus") ?: "null",
                result?.toString() ?: "null")
            if (result != null) {
                var resultStatus: String? = null
                for (key in result.keys) {
                    when {
                        TextUtils.equals(key, "resultStatus") -> resultStatus = result[key]
                        TextUtils.equals(key, "result") -> result[key]
                        TextUtils.equals(key, "memo") -> result[key]
                        else -> continue
                    }
                }
                // Only resultStatus "9000" thanks the user and closes the screen; any other
                // status, including none found, shows the pay error toast.
                when (resultStatus) {
                    "9000" -> {
                        runOnUiThread {
                            AppUtils.toast(this, R.string.velnoza_thanks_for_donate)
                            finish()
                        }
                    }
                    else -> runOnUiThread { AppUtils.toast(this, R.string.velnoza_pay_error) }
                }
            } else {
                runOnUiThread { AppUtils.toast(this, R.string.velnoza_pay_error) }
            }
        }
    }

    private var wechatOrder: WeChatPayOrder? = null

    private fun payWithWeChat(order: WeChatPayOrder) {
        // The request is copied field by field from the order and sent from a worker thread;
        // unlike the Alipay path, nothing here toasts or finishes afterwards.
        thread {
            wechatOrder = order
            val api = WXAPIFactory.createWXAPI(this, null)
            WXEntryActivity.rememberAppId(order.weChatAppID)
            api.registerApp(order.weChatAppID)
            val request = PayReq()
            request.appId = order.weChatAppID
            request.partnerId = order.mchID
            request.prepayId = order.prepayID
            request.packageValue = order.pkg
            request.nonceStr = order.nonce
            request.timeStamp = order.timestamp
            request.sign = order.sign
            api.sendReq(request)
        }
    }

}
