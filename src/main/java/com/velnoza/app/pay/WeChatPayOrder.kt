/*
 * Immutable record of one WeChat Pay order's parameters, all strings except appID and payID.
 */
package com.velnoza.app.pay

data class WeChatPayOrder(
    val appID: Int,
    val payID: Int,
    val productID: String,
    val orderID: String,
    val weChatAppID: String,
    val mchID: String,
    val prepayID: String,
    val pkg: String,
    val nonce: String,
    val timestamp: String,
    val sign: String,
)
