package unnamed

import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.detail.DetailActivity

/**
 * Magnet detail rows by kind: 0 copy and open the download app, 1 copy link, 2 open with browser,
 * 3 tip off.
 */
internal class MagnetItemAction(private val kind: Int, private val activity: DetailActivity, private val item: MagnetItem) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.viewModel.openMagnet(item.magnet)
            1 -> activity.viewModel.copyToClipboard(item.title, item.magnet)
            2 -> activity.viewModel.openUrl(activity, item.magnet)
            3 -> activity.viewModel.reportTipOff(item.magnet, item.title)
        }
    }
}
