/*
 * Carries the Alipay order fields; encrypt is the string passed to PayTask.payV2.
 */
package com.velnoza.app.pay

data class AliPayOrder(
        val appID: Int,
        val payID: Int,
        val productID: String,
        val orderID: String,
        val encrypt: String
)
