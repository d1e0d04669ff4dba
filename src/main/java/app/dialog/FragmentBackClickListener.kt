/*
 * Handles a BaseFragment's toolbar back click: hides the keyboard, then either pops the back stack
 * or removes the fragment.
 */
package app.dialog

import android.view.View
import app.core.ext.hideKeyboard

/**
 * 普通BaseFragment的返回按钮点击监听器
 */
class FragmentBackClickListener(private val fragment: BaseFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.activity?.hideKeyboard()
        fragment.activity?.run {
            val fm = this.supportFragmentManager
            if (fragment.backStackName.isEmpty()) {
                fm
                    .beginTransaction()
                    .remove(fragment)
                    .commit()
            } else {
                // Keeps the last entry whose name matches; only when that is the top entry is the
                // stack popped, otherwise the fragment alone is removed. With no entries, -1
                // equals 0 - 1, so popBackStack runs.
                var topIdx = -1
                for (i in 0 until fm.backStackEntryCount) {
                    if (fm.getBackStackEntryAt(i).name == fragment.backStackName) {
                        topIdx = i
                    }
                }

                if (topIdx == fm.backStackEntryCount - 1) {
                    fm.popBackStack()
                } else {
                    fm
                        .beginTransaction()
                        .remove(fragment)
                        .commit()
                }
            }
        }
    }
}
