/*
 * Keeps a list of PayListener markers, adding each instance at most once as judged by equals.
 */
package app.pay

object PayListenerRegistry {

    val listeners = ArrayList<PayListener>()

    interface PayListener

    fun addListener(callback: PayListener) {
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    fun removeListener(callback: PayListener) {
        listeners.remove(callback)
    }

}
