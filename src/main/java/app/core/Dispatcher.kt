/*
 * Declares a post interface and forwards main-thread runs and debug logs to AppUtils.
 */
package app.core

import k.b.k.AppUtils

interface Dispatcher {
    fun post(func: () -> Unit)
}

fun runOnUiThread(func: () -> Unit) = AppUtils.runOnMainThread(func)

fun log(msg: String) = AppUtils.log(msg, null)
