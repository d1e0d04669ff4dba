/*
 * Base activity with a primary-colored toolbar found through a view cache, finishing on navigation
 * click.
 */
package app.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.dialog.BaseActivity
import com.velnoza.yisou.R

/**
 * 带 Toolbar 的基础 Activity
 */
abstract class BaseToolbarActivity : BaseActivity() {

    /**
     * 视图缓存
     */
    lateinit var viewCache: HashMap<Int, View?>

    override fun getToolbarColor(): Int {
        return ContextCompat.getColor(this, R.color.colorPrimary)
    }

    override fun findToolbar(): Toolbar? {
        return findCachedView(ViewIds.toolbar) as Toolbar?
    }

    override fun onNavigationClick() {
        finish()
    }

    /**
     * 查找并缓存视图
     */
    fun findCachedView(id: Int): View? {
        // Created lazily, so lookups work on the first call.
        if (!::viewCache.isInitialized) {
            viewCache = HashMap()
        }
        // Found views are reused, but getOrPut does not keep a null result, so a missing id is
        // looked up again on the next call.
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
