/*
 * Pushes each new magnet result list into the fragment's RecyclerView, switching between the empty
 * view and the list.
 */
package app.search

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.search.results.ResultAdapter
import app.ui.ViewIds
import com.velnoza.yisou.bean.MagnetItem

class MagnetListObserver(
    private val fragment: SearchResultFragment2
) : Observer<List<MagnetItem>?> {
    override fun onChanged(items: List<MagnetItem>?) {
        // Null and empty lists both show the empty view.
        if (items.isNullOrEmpty()) {
            fragment.showEmpty()
        } else {
            fragment.showList()
        }

        // The adapter must be a ResultAdapter, and it still receives the list when that list is
        // null.
        val listView = fragment.requireView().findViewById(ViewIds.listView) as RecyclerView
        (listView.adapter as ResultAdapter).setItems(items)
    }
}
