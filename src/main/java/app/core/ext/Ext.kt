/*
 * Extensions on Android types that forward dp conversion and dialog showing to AppUtils, and hide
 * the soft keyboard.
 */
package app.core.ext

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import k.b.k.AppUtils

fun Resources.dpToPx(dp: Float): Int = AppUtils.dpToPx(this, dp)

fun DialogFragment.showDialog(manager: FragmentManager, tag: String? = null) = AppUtils.showDialog(this, manager, tag, 0)

fun Activity.hideKeyboard() {
    // With nothing focused, the decor view still supplies the window token that the keyboard is
    // hidden from.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}
