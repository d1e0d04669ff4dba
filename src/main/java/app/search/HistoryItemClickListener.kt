/*
 * Runs a search again from a tapped history entry by copying that entry into the search field
 * first.
 */
package app.search

import android.widget.EditText
import app.ui.ViewIds
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.search.SearchActivity

class HistoryItemClickListener(private val activity: SearchActivity) : SearchItemsLayout.OnItemClickListener {
    override fun onItemClick(position: Int, history: String) {
        activity.findViewById<EditText>(ViewIds.editText).setText(history)
        // Puts the caret after the last character, e.g. at index 5 for a five-letter entry.
        activity.findViewById<EditText>(ViewIds.editText).setSelection(history.length)
        activity.runSearch()
    }
}
