package app.prefs

import android.content.Context.MODE_PRIVATE
import app.ui.AppHolder
import java.util.UUID

/**
 * The id is read or created once, on first access, then kept for the process.
 */
object UserId {
    private var uuid = ""

    init {
        val prefs = AppHolder.app.getSharedPreferences("user", MODE_PRIVATE)
        uuid = prefs.getString("uuid", "") ?: ""
        // First run: create an id from a fixed prefix and a dashless random UUID, then persist it
        if (uuid.isEmpty()) {
            // This gives 36 characters: the 4-character prefix plus 32 hex digits.
            uuid = "1002" + UUID.randomUUID().toString().replace("-", "")
			prefs.edit().putString("uuid",uuid).apply()
        }
    }

    fun getUuid() = uuid
}
