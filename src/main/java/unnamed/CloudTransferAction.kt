package unnamed

import com.velnoza.yisou.detail.DetailActivity

/**
 * Baidu share rows: 0 save to cloud, 1 download. The hidden WebView opens the share page and clicks
 * the button of that class; the timeout ends a load that never gets there.
 */
internal class CloudTransferAction(private val kind: Int, private val activity: DetailActivity) : () -> Unit {
    override fun invoke() {
        val session = activity.webController ?: return
        val opened = if (kind == 0) activity.viewModel.openNetdiskLink(session.url) else activity.viewModel.openNetdiskUrl(session.url)
        if (opened) {
            session.className = if (kind == 0) "save-button" else "download-button"
            session.load()
            session.startTimeout()
        }
    }
}
