package app.ui.tabs

import app.search.results.ResultAdapter as ItemListAdapter

/**
 * Paging listener for lists loaded all at once; both callbacks do nothing.
 */
class EmptyItemListener : ItemListAdapter.PagingListener {
    override fun onReload() {

    }

    override fun onLoadMore() {

    }
}
