/*
 * Opens the private "search" SharedPreferences through AppHolder.app whenever an instance is
 * constructed.
 */
package app.prefs

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.ui.AppHolder

class SearchPrefs {
    val prefs: SharedPreferences = AppHolder.app.getSharedPreferences("search", MODE_PRIVATE)
}
