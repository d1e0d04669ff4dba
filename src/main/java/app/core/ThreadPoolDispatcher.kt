/*
 * Runs each posted lambda on a fixed pool of threadCount threads, and extra tasks wait in the
 * executor's queue.
 */
package app.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadPoolDispatcher(threadCount: Int) : Dispatcher {
    val executor: ExecutorService = Executors.newFixedThreadPool(threadCount)
    override fun post(func: () -> Unit) {
        executor.execute(FunctionRunnable(func))
    }
}
