/*
 * Gives the layout view ids one named home. Each constant equals its R.id value, so passing
 * ViewIds.x to findViewById finds the same view as R.id.x.
 */
package app.ui

import com.velnoza.yisou.R

/**
 * 布局中查找的视图 id（即 R.id 的值）
 */
object ViewIds {
    /**
     * const val needs R.id fields to be compile-time constants, which holds for an application
     * module's R class but not for a library's.
     */
    const val announceView = R.id.announceView
    const val checkIcon = R.id.checkIcon
    const val cloudPager = R.id.cloudPager
    const val cloudSearchSwitcher = R.id.cloudSearchSwitcher
    const val delete = R.id.delete
    const val editText = R.id.editText
    const val feedback = R.id.feedback
    const val fileName = R.id.fileName
    const val historyBox = R.id.historyBox
    const val historyLayout = R.id.historyLayout
    const val hotSearchBox = R.id.hotSearchBox
    const val icon = R.id.icon
    const val itemLayout = R.id.itemLayout
    const val labelBox = R.id.labelBox
    const val labelLayout = R.id.labelLayout
    const val listView = R.id.listView
    const val magnetSearchSwitcher = R.id.magnetSearchSwitcher
    const val progress = R.id.progress
    const val rating = R.id.rating
    const val reload = R.id.reload
    const val searchBar = R.id.searchBar
    const val searchEmpty = R.id.searchEmpty
    const val share = R.id.share
    const val statusView = R.id.statusView
    const val title = R.id.title
    const val toolbar = R.id.toolbar
    const val version = R.id.version
    const val webSite = R.id.webSite
}
