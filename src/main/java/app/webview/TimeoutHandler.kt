/*
 * Handles the delayed message set by WebSession.startTimeout: when it arrives, it stops the page
 * load and posts the timeout failure.
 */
package app.webview

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class TimeoutHandler(private val session:WebSession,looper: Looper):Handler(looper){
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        session.stopAndClear()
        session.viewModel.showOpenFailedOnTimeout()
    }
}
