/*
 * Exposes the YiSouApp instance and its website as the home URL.
 */
package app.ui

import com.velnoza.yisou.YiSouApp

/**
 * 应用持有者
 */
object AppHolder {

    @JvmField
    val app: YiSouApp = YiSouApp.getInstance()

    fun getHomeUrl() = app.website
}
