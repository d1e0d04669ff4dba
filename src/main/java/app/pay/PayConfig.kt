/*
 * Holds the inclusive donation bounds, the pay server address and the pool that runs all pay
 * requests.
 */
package app.pay

import app.core.ThreadPoolDispatcher

object PayConfig {
    const val MAX_AMOUNT = 3000.00
    const val MIN_AMOUNT = 0.01

    var baseUrl: String = "https://pay.example"
    var dispatcher = ThreadPoolDispatcher(10)

}
