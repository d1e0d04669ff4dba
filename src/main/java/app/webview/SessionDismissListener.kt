package app.webview

import app.dialog.LoadingDialog.DismissListener
import com.velnoza.yisou.detail.DetailActivity

internal class SessionDismissListener(private val outer: DetailActivity) : DismissListener {
    override fun onDismiss() {
        // Dismissing stops a pending timeout and load. Nothing happens while webController is
        // null.
        outer.webController?.let {
            it.cancelTimeout()
            it.stopAndClear()
        }
    }
}
