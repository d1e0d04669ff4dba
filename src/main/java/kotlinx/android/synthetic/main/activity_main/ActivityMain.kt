package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.yisou.R

/**
 * activity_main 布局中的视图（替代已不可用的 synthetic 插件）
 */
val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
