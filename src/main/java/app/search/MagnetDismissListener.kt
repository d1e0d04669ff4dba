/*
 * Clears the result fragment's pending-open flag when its loading dialog is dismissed.
 */
package app.search

import app.dialog.LoadingDialog

class MagnetDismissListener(
    private val fragment: SearchResultFragment2
) : LoadingDialog.DismissListener {
    override fun onDismiss() {
        fragment.setPendingOpen(false)
    }
}
