/*
 * Switches MainActivity's bottom-navigation tabs by hiding the current fragment and showing the
 * chosen one in a single transaction. Any item id other than favorite or me selects the home tab.
 */
package app.ui.tabs

import android.view.MenuItem
import androidx.fragment.app.transaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.yisou.R
import com.velnoza.yisou.main.MainActivity

/**
 * 底部导航：隐藏当前页，显示所选页
 */
class MainNavigationListener(
    val activity: MainActivity
) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment = when (item.itemId) {
            R.id.tab_favorite -> activity.favoriteFragment
            R.id.tab_me -> activity.meFragment
            else -> activity.homeFragment
        }
        activity.supportFragmentManager.transaction {
            hide(activity.currentFragment)
            show(fragment)
        }
        // Recorded after the transaction, so the next selection hides this fragment.
        activity.currentFragment = fragment
        return true
    }
}
