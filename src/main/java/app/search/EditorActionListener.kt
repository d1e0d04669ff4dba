/*
 * Runs the search activity's search from the keyboard's search action.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.velnoza.yisou.search.SearchActivity

class EditorActionListener(private val activity: SearchActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true marks the action as handled; any other action returns false so the
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.runSearch()
            return true
        }

        return false
    }
}
