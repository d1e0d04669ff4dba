package app.search

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.ui.ViewIds
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.search.SearchActivity

class HistoryObserver(private val activity: SearchActivity) : Observer<List<String>?> {
    /**
     * A null value is treated as an empty history.
     */
    override fun onChanged(t: List<String>?) {
        val history = t ?: emptyList()
        // Empty history hides the delete button and the history section; non-empty history shows
        // the delete button and leaves the section's visibility unchanged.
        if (history.isEmpty()) {
            activity.findViewById<ImageView>(ViewIds.delete).visibility = View.GONE
            activity.findViewById<LinearLayout>(ViewIds.historyLayout).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(ViewIds.delete).visibility = View.VISIBLE
        }

        // Called even for an empty list so earlier entries are cleared.
        activity.findViewById<SearchItemsLayout>(ViewIds.historyBox).setItemList(history)
    }
}
