/*
 * Cancels the fragment's search whenever its loading dialog is dismissed.
 */
package app.search

import app.dialog.LoadingDialog

@Suppress("unused")
class DismissListener(val fragment: SearchResultFragment) : LoadingDialog.DismissListener {

    override fun onDismiss() {
        fragment.cancelSearch()
    }

}
