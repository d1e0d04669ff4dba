/*
 * Loads magnet search results page by page for one source and keyword. search requests page 1,
 * loadNextPage appends the next page, and cancelLoading or refresh drop a request that is still
 * pending. The inner observer subscribes to the repository's LiveData for one request, writes the
 * outcome into the LiveData fields, pageNumber and hasMore, then detaches itself.
 */
package app.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.bean.Resource
import app.data.dao.SearchRepository
import app.ui.AppHolder

class MagnetViewModel : ViewModel() {

    /**
     * Set to 1 when a search or refresh starts and raised only when a later page arrives;
     * loadNextPage asks for pageNumber + 1 and does nothing while this is 0.
     */
    var pageNumber = 0
    /**
     * Cleared before each next-page request, so repeated paging callbacks cannot start a second
     * one; the observer sets it again.
     */
    var hasMore = false
    var sourceId = 0
    val magnetItems = MutableLiveData<List<MagnetItem>>()
    val magnetLink = MutableLiveData<String>()
    val toastMessages = MutableLiveData<String>()
    val loadingState = MutableLiveData<Int>()
    val statusState = MutableLiveData<Int>()
    var searchText = ""
    val resultObserver = SearchResultObserver()

    fun reset() {

    }

    fun cancelLoading() {
        resultObserver.stopObserving()
    }

    fun loadNextPage() {
        if (pageNumber <= 0) {
            return
        }

        if (!hasMore) {
            return
        }

        val items = magnetItems.value
        if (items.isNullOrEmpty()) {
            return
        }

        hasMore = false
        cancelLoading()
        // statusState gets 4 here, then 5 or 6 from the observer once that page answers.
        statusState.postValue(4)
        resultObserver.startObserving(sourceId, searchText, pageNumber + 1)
    }

    /**
     * Returns to page 1 and empties the list but starts no query; a later search call loads again.
     */
    fun refresh() {
        pageNumber = 1
        val items = magnetItems.value
        if (!items.isNullOrEmpty()) {
            magnetItems.value = emptyList()
        }
        cancelLoading()
        reset()
    }

    fun search(sourceId: Int, text: String) {
        this.sourceId = sourceId
        this.searchText = text
        // loadingState gets 1 here, then 2 or 3 from the observer when the first page answers.
        loadingState.value = 1
        cancelLoading()
        pageNumber = 1
        resultObserver.startObserving(sourceId, text, pageNumber)
    }

    fun onMagnetClicked(item: MagnetItem) {
        if (item.magnet.isEmpty()) {
            toastMessages.value = AppHolder.app.getString(R.string.magnet_empty)
        } else {
            magnetLink.value = item.magnet
        }
    }

    inner class SearchResultObserver : Observer<Resource<List<MagnetItem>>?> {

        var liveSource: LiveData<Resource<List<MagnetItem>>>? = null
        var loading = false
        var pendingPage = 0

        override fun onChanged(res: Resource<List<MagnetItem>>?) {
            // Every emission, null included, ends with stopObserving below, so each request uses
            // only its first value.
            if (res == null) {
                // do nothing.
            } else if (pendingPage == 1) {
                if (res.successful()) {
                    magnetItems.value = res.t
                    loadingState.value = 2
                    hasMore = res.t?.isNotEmpty() == true
                } else {
                    loadingState.value = 3
                    hasMore = false
                }
            } else {
                if (res.successful()) {
                    // Example: with 20 items shown and page 2 returning 10, the list grows to 30
                    // and pageNumber becomes 2; an empty page keeps the 20, clears hasMore and
                    // shows a toast.
                    pageNumber = pendingPage
                    val list = ArrayList<MagnetItem>()
                    list.addAll(magnetItems.value ?: emptyList())
                    list.addAll(res.t!!)
                    magnetItems.value = list
                    statusState.value = 5
                    if (res.t.isNullOrEmpty()) {
                        hasMore = false
                        toastMessages.value = AppHolder.app.getString(R.string.no_more)
                    } else {
                        hasMore = true
                    }
                } else {
                    // A failure keeps pageNumber unchanged and hasMore true, so the next
                    // loadNextPage asks for the same page again.
                    hasMore = true
                    statusState.value = 6
                }
            }
            stopObserving()
        }

        fun startObserving(id: Int, keyword: String, page: Int) {
            // Calls made while a request is loading are ignored, which is why both callers run
            // cancelLoading first.
            if (loading) {
                return
            }
            stopObserving()

            pendingPage = page
            loading = true
            liveSource = SearchRepository.searchMagnet(id, keyword, page)
            liveSource?.observeForever(this)
        }

        fun stopObserving() {
            liveSource?.removeObserver(this)
            liveSource = null
            loading = false
            pendingPage = 0
        }
    }

}
