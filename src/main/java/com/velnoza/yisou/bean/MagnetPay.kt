/*
 * Pairs a free count with an amount held both as text and as a number.
 */
package com.velnoza.yisou.bean

data class MagnetPay(
    val freeCount: Int,
    val moneyStr: String,
    val money: Double
)
