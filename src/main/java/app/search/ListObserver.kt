/*
 * Pushes each new result list into the fragment's RecyclerView adapter. It switches the fragment
 * to its empty state for a null or empty list and to its list state otherwise.
 */
package app.search

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.search.results.ResultAdapter
import app.ui.ViewIds
import com.velnoza.yisou.bean.CloudItem

class ListObserver(val fragment: SearchResultFragment) : Observer<List<CloudItem>?> {

    override fun onChanged(items: List<CloudItem>?) {
        if (items.isNullOrEmpty()) {
            fragment.showEmpty()
        } else {
            fragment.showListNow()
        }
        // A null list reaches setItems unchanged.
        val recyclerView = fragment.requireView().findViewById<RecyclerView>(ViewIds.listView)
        (recyclerView.adapter as ResultAdapter).setItems(items)
    }

}
