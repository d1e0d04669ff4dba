/*
 * More extensions that forward dp, toasts and dialogs to AppUtils, plus showing the soft keyboard.
 * alsoShow returns its receiver with its own type, so a dialog can be shown and kept in one
 * expression.
 */
package app.core.shared

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import k.b.k.AppUtils

fun Resources.dp(dp: Float): Int = AppUtils.dpToPx(this, dp)

fun Context.toast(text: String) = AppUtils.toast(this, text)

fun showToast(text: String?, context: Context?) = AppUtils.toast(context, text)

fun <T : DialogFragment> T.alsoShow(manager: FragmentManager, tag: String? = null): T {
    AppUtils.showDialog(this, manager, tag, 0)
    return this
}

fun Activity.showKeyboard() {
    // showSoftInput needs a focused view, so nothing happens when none has focus.
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
