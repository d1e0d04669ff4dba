/*
 * Opens the private SharedPreferences file velnoza_app_version for locally stored app version
 * data.
 */
package app.version

import android.content.Context
import android.content.SharedPreferences

/**
 * App 版本本地存储
 */
class AppVersionStore(context: Context) {

    val prefs: SharedPreferences =
        context.getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE)
}
