package app.ui.tabs

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.yisou.main.MainActivity

/**
 * Keeps the MainActivity reference; the class body declares no overrides.
 */
class MainNavigationListener(
    val activity: MainActivity
) : BottomNavigationView.c {

}
