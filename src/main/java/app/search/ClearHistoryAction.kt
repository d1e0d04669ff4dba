/*
 * Function object that clears the stored search history; SearchViewModel posts it to its task
 * queue.
 */
package app.search

import app.data.dao.SearchRepository

object ClearHistoryAction : () -> Unit {
    override fun invoke() {
        SearchRepository.clearSearchHistory()
    }
}
