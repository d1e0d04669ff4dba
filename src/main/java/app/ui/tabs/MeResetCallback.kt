package app.ui.tabs

import app.dialog.UpdateDialog
import app.ui.AppHolder

class MeResetCallback : UpdateDialog.UpdateCallback {
    /**
     * Exiting the update dialog ends the app via AppHolder.app.exitApp().
     */
    override fun onExit() {
        AppHolder.app.exitApp()
    }
}
