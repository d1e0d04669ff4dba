package app.core

import k.b.k.v

interface Dispatcher {
    fun post(func: () -> Unit)
}

fun runOnUiThread(func: () -> Unit) = v.b(func)

fun log(msg: String) = v.b(msg, null)
