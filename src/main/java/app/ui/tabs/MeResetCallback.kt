package app.ui.tabs

import app.dialog.UpdateDialog
import app.ui.AppHolder

class MeResetCallback : UpdateDialog.UpdateCallback {
    /**
     * Exiting the update dialog resets the app via AppHolder.app.reset().
     */
    override fun onExit() {
        AppHolder.app.reset()
    }
}
