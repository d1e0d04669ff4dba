/*
 * Wraps a Kotlin lambda as a Runnable for Handler and executor APIs.
 */
package app.core

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
