/*
 * Wraps a single MagnetPay value as the start-up data.
 */
package com.velnoza.yisou.bean

data class StartUp(
    val magnetPay: MagnetPay
)
