package app.search

import app.dialog.LoadingDialog
import app.search.results.ResultAdapter
import com.velnoza.yisou.bean.CloudItem

@Suppress("unused")
class CloudItemClickListener(private val fragment: SearchResultFragment) : ResultAdapter.ItemClickListener {

    /**
     * Clicks on anything but a CloudItem are ignored. Any earlier loading dialog is dismissed
     * first, so only one share request shows a dialog.
     */
    override fun onItemClick(item: Any) {
        if (item is CloudItem) {
            fragment.setWaitingForDetail(true)
            fragment.pendingRequest?.dismissAllowingStateLoss()
            fragment.pendingRequest = null
            val request = LoadingDialog.Factory.newInstance("", -1, true)
            request.dismissListener = DismissListener(fragment)
            fragment.pendingRequest = request
            request.show(fragment.childFragmentManager, null)
            fragment.cloudItem = item
            fragment.getViewModel().startShare(item)
        }
    }

}
