/*
 * Opens the private "notice" SharedPreferences through AppHolder.app whenever an instance is
 * constructed.
 */
package app.prefs

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.ui.AppHolder

class NoticePrefs {
    val prefs: SharedPreferences = AppHolder.app.getSharedPreferences("notice", MODE_PRIVATE)
}
