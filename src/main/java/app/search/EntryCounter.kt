/*
 * Keeps an entry count in a private preferences file: it is read once, held in memory, and each
 * increment is written back asynchronously with apply().
 */
package app.search

import android.content.Context
import app.ui.AppHolder

object EntryCounter {

    private val prefs = AppHolder.app.getSharedPreferences("magnet_conf", Context.MODE_PRIVATE)
    private var entryCount = prefs.getInt("entry_count", 0)
    private val isPay = prefs.getBoolean("is_pay", false)

    fun incrementEntryCount() {
        entryCount++
        prefs.edit().putInt("entry_count", entryCount).apply()
    }

}
