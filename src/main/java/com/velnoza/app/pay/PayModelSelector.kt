/*
 * A vertical pair of tappable rows, Alipay and WeChat Pay, that inflates its own layout into
 * itself and keeps the chosen mode as an int. Both checks start grey; each tap recolours both
 * checks and overwrites the mode, so the last tap wins and repeating a tap changes nothing.
 */
package com.velnoza.app.pay

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import app.core.AppRuntime
import app.core.R

/**
 * Tapping a row tints its check with AppRuntime.colorPrimary and greys the other. currentPay
 * reports 1 or 2, or -1 until the first tap.
 */
class PayModelSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    interface OnPayModeSelectListener {

    }

    // -1: none selected, 1: Alipay, 2: WeChat Pay
    private var currentPayMode = -1

    var listener: OnPayModeSelectListener? = null

    val currentPay: Int
        get() = currentPayMode

    init {
        val inflater = LayoutInflater.from(context)
        // attachToRoot true makes the inflated rows children of this view, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.velnoza_pay_mode_selector, this, true)
        orientation = VERTICAL
        findViewById<LinearLayout>(R.id.aliPay).setOnClickListener { selectAliPay() }
        findViewById<LinearLayout>(R.id.weChatPay).setOnClickListener { selectWeChatPay() }
        // Grey (153,153,153) is the same unselected colour the select methods apply.
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
    }

    fun setOnPayModeSelectListener(listener: OnPayModeSelectListener) {
        this.listener = listener
    }

    private fun selectAliPay() {
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(AppRuntime.colorPrimary)
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        // 1 and 2 match the pay mode numbers DonateActivity passes to submitDonation.
        currentPayMode = 1
    }

    private fun selectWeChatPay() {
        findViewById<ImageView>(R.id.alipayCheck).setColorFilter(Color.argb(255, 153, 153, 153))
        findViewById<ImageView>(R.id.wechatPayCheck).setColorFilter(AppRuntime.colorPrimary)
        currentPayMode = 2
    }
}
