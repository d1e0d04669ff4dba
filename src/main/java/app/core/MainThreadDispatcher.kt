/*
 * Posts each lambda to the main looper's queue, so it runs later on the main thread.
 */
package app.core

import android.os.Handler
import android.os.Looper

class MainThreadDispatcher : Dispatcher {
    val mainHandler = Handler(Looper.getMainLooper())
    override fun post(func: () -> Unit) {
        mainHandler.post(FunctionRunnable(func))
    }
}
