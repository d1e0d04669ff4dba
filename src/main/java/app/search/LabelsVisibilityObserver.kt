/*
 * Hides the history section, shows the label strip and hides the keyboard on every emission,
 * whatever value it carries, null included; EmptyInputObserver restores the history view.
 */
package app.search

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.core.ext.hideKeyboard
import app.ui.ViewIds
import com.velnoza.yisou.search.SearchActivity

class LabelsVisibilityObserver(private val activity: SearchActivity) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        activity.findViewById<LinearLayout>(ViewIds.historyLayout).visibility = View.GONE
        activity.findViewById<HorizontalScrollView>(ViewIds.labelLayout).visibility = View.VISIBLE

        activity.hideKeyboard()
    }
}
