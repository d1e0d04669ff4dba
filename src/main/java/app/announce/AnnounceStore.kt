/*
 * Gives access to a private SharedPreferences file used for announcements.
 */
package app.announce

import android.content.Context
import android.content.SharedPreferences

class AnnounceStore(val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("velnoza_announce", Context.MODE_PRIVATE)
}
