/*
 * Starts opening a tapped magnet result by showing a loading dialog, storing the item and passing
 * it to the view model, which publishes either the link or a toast message.
 */
package app.search

import app.dialog.LoadingDialog
import app.search.results.ResultAdapter
import com.velnoza.yisou.bean.MagnetItem

class MagnetSelectListener(
    private val fragment: SearchResultFragment2
) : ResultAdapter.ItemClickListener {
    override fun onItemClick(item: Any) {
        if (item !is MagnetItem) {
            return
        }

        fragment.setPendingOpen(true)
        // Any earlier dialog is dismissed and dropped first, so only one loading dialog is
        // tracked; the new dialog's dismiss listener clears the pending-open flag set above.
        fragment.loadingDialog?.dismiss()
        fragment.loadingDialog = null
        val dialog = LoadingDialog.Factory.newInstance("", -1, true)
        dialog.dismissListener = MagnetDismissListener(fragment)
        fragment.loadingDialog = dialog
        dialog.show(fragment.childFragmentManager, null)
        fragment.magnetItem = item
        fragment.viewModel.onMagnetClicked(item)
    }
}
