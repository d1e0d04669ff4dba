package unnamed

import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.detail.DetailActivity

/**
 * Cloud detail rows by kind: 0 open, 1 copy link, 2 open with browser, 3 tip off.
 */
internal class CloudItemAction(private val kind: Int, private val activity: DetailActivity, private val item: CloudItem) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 2 -> activity.viewModel.openUrl(activity, item.cloudUrl)
            1 -> activity.viewModel.copyToClipboard(item.title, item.cloudUrl)
            3 -> activity.viewModel.reportTipOff(item.cloudUrl, item.title)
        }
    }
}
