/*
 * Handles a tap on a search result, acting only on CloudItem values. It replaces any open loading
 * dialog with a new one whose dismissal goes to DismissListener, stores the item on the fragment
 * and asks the fragment's view model to start sharing it.
 */
package app.search

import app.dialog.LoadingDialog
import app.search.results.ResultAdapter
import com.velnoza.yisou.bean.CloudItem

@Suppress("unused")
class CloudItemClickListener(private val fragment: SearchResultFragment) : ResultAdapter.ItemClickListener {

    override fun onItemClick(item: Any) {
        if (item is CloudItem) {
            fragment.setWaitingForDetail(true)
            fragment.loadingDialog?.dismissAllowingStateLoss()
            fragment.loadingDialog = null
            val dialog = LoadingDialog.Factory.newInstance("", -1, true)
            dialog.dismissListener = DismissListener(fragment)
            fragment.loadingDialog = dialog
            dialog.show(fragment.childFragmentManager, null)
            fragment.cloudItem = item
            fragment.getViewModel().startShare(item)
        }
    }

}
