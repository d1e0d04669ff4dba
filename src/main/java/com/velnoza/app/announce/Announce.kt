/*
 * Holds announcement text with its version, app version and time bounds, and a cancelable flag.
 */
package com.velnoza.app.announce

data class Announce(

    val version: Int,

    val content: String,

    val fromAppVersionCode: Int,

    val toAppVersionCode: Int,

    val fromTime: Long,

    val toTime: Long,

    val cancelable: Boolean,   // 是否可以取消掉广播
)
