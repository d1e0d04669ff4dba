/*
 * Sends both reload and load-more requests from the result adapter to loadNextPage, so a reload
 * asks for pageNumber + 1 again.
 */
package app.search

import app.search.results.ResultAdapter

class PagingListener(
    private val fragment: SearchResultFragment2
) : ResultAdapter.PagingListener {
    override fun onReload() {
        fragment.viewModel.loadNextPage()
    }

    override fun onLoadMore() {
        fragment.viewModel.loadNextPage()
    }
}
