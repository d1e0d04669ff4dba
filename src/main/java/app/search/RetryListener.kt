/*
 * Sends both the reload footer and load-more requests to the same loadMore call on the view model.
 */
package app.search

import app.search.results.ResultAdapter

@Suppress("unused")
class RetryListener(val fragment: SearchResultFragment) : ResultAdapter.PagingListener {

    override fun onReload() {
        fragment.getViewModel().loadMore()
    }

    override fun onLoadMore() {
        fragment.getViewModel().loadMore()
    }

}
