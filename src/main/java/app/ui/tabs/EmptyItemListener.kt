/*
 * Paging listener whose reload and load-more callbacks both do nothing.
 */
package app.ui.tabs

import app.search.results.ResultAdapter

class EmptyItemListener : ResultAdapter.PagingListener {
    override fun onReload() {

    }

    override fun onLoadMore() {

    }
}
