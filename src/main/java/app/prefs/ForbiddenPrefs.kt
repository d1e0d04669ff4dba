/*
 * Opens the private "forbidden" SharedPreferences through AppHolder.app whenever an instance is
 * constructed.
 */
package app.prefs

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.ui.AppHolder

class ForbiddenPrefs {
    val prefs: SharedPreferences = AppHolder.app.getSharedPreferences("forbidden", MODE_PRIVATE)
}
