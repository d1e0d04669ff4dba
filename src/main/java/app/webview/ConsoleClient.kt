/*
 * Watches the hidden page's console for the error the click script throws when no element matches,
 * then ends the session and reports an open failure.
 */
package app.webview

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class ConsoleClient(view:WebView,private val session: WebSession):WebChromeClient(){

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        if (message?.message()?.contains("Cannot read property 'click' of undefined")==true){
            session.cancelTimeout()
            session.stopAndClear()
            session.viewModel.showOpenFailed()
        }
        return super.onConsoleMessage(message)
    }
}
