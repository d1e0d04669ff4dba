/*
 * When the loading dialog is dismissed, cancels the pending timeout of the activity's
 * webController, if one exists, and stops its page load.
 */
package app.webview

import app.dialog.LoadingDialog.DismissListener
import com.velnoza.yisou.detail.DetailActivity

internal class SessionDismissListener(private val activity: DetailActivity) : DismissListener {
    override fun onDismiss() {
        activity.webController?.let {
            it.cancelTimeout()
            it.stopAndClear()
        }
    }
}
