/*
 * Runs a paged keyword search and a link lookup through CloudRepository, and exposes items, status
 * codes, messages and the resolved URL to callers. search() asks for page 1 and loadMore() asks
 * for the page after pageNumber, both through SearchResultObserver. On page 1 that observer
 * replaces the items, and on later pages it appends to them; it also updates hasMore and
 * pageNumber and logs failures to SearchStats. fetchCloudUrl() goes through CloudUrlObserver,
 * which publishes either the URL or a null plus a message. Each observer handles one request at a
 * time, and its reset() releases the current source, which cancelling and refresh depend on.
 */
package com.velnoza.yisou.search

import android.arch.lifecycle.LiveData
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.Resource
import e.a.b.o
import e.a.b.p
import e.a.b.u
import shared.app.core.YApp
import shared.app.core.data.CloudRepository
import shared.app.core.stats.SearchStats

class ResultListViewModel : u() {

    private val loadStatus = o<Int>()
    private val listStatus = o<Int>()

    private val items = o<List<CloudItem>>()
    private val message = o<String>()
    private val urlLiveData = o<String>()

    /**
     * Gates loadMore; only the search observer sets it back to true.
     */
    private var hasMore = false
    /**
     * Last page that was loaded successfully; at 0, before any search, loadMore does nothing.
     */
    private var pageNumber = 0


    /**
     * keyword and cloudId are kept so that loadMore repeats the same query.
     */
    private var keyword: String = ""
    private var cloudId = 0

    private val searchObserver = SearchResultObserver()
    private val urlObserver = CloudUrlObserver()

    fun search(cloudId: Int, keyword: String) {
        this.cloudId = cloudId
        this.keyword = keyword
        listStatus.a(1)
        // Needed because startSearch ignores calls while a request is active.
        cancelSearch()
        pageNumber = 1
        SearchStats.instance.logSearch(cloudId, keyword, pageNumber)
        searchObserver.startSearch(cloudId, keyword, pageNumber)
    }

    fun getListStatus(): o<Int> = listStatus

    fun getLoadStatus(): o<Int> = loadStatus

    fun getUrl(): LiveData<String> = urlLiveData

    fun getItems(): LiveData<List<CloudItem>> = items

    fun getMessage(): LiveData<String> = message

    fun fetchCloudUrl(item: CloudItem) {
        val href = item.href
        // Drops any earlier lookup first, so its result cannot arrive for this item.
        urlObserver.reset()
        urlObserver.urlSource = CloudRepository.instance.fetchCloudUrl(href)
        // Set before observing: a result already held is delivered at once.
        urlObserver.url = href
        urlObserver.urlSource?.a(urlObserver)
    }

    fun refresh() {
        pageNumber = 1
        // Items are only replaced when there are some; hasMore is left as it is, but the empty
        // list already blocks loadMore.
        if (!items.a().isNullOrEmpty()) {
            items.a(emptyList())
        }
        cancelSearch()
        cancelUrlFetch()
    }

    fun cancelUrlFetch() {
        urlObserver.reset()
    }

    fun cancelSearch() {
        searchObserver.reset()
    }

    fun loadMore() {
        if (pageNumber <= 0) return
        if (!hasMore) return
        if (items.a().isNullOrEmpty()) return
        // Cleared before the request so that repeated calls send nothing until a result comes in.
        hasMore = false
        cancelSearch()
        loadStatus.a(4)
        // pageNumber is not changed here; e.g. at 2 this asks for page 3, and pageNumber becomes 3
        // only on success.
        searchObserver.startSearch(cloudId, keyword, pageNumber + 1)

    }

    private inner class SearchResultObserver : p {
        private var searchSource: LiveData<Resource<List<CloudItem>>>? = null

        private var searching = false
        private var searchPage = 0

        /**
         * searchPage decides between replacing the list (page 1) and appending to it; a null
         * result changes nothing but the reset.
         */
        override fun a(data: Any?) {
            val result = (data as Resource<List<CloudItem>>?)
            if (result != null) {
                if (searchPage == 1) {
                    if (result.successful()) {
                        items.a(result.t)
                        listStatus.a(2)
                        hasMore = !result.t.isNullOrEmpty()
                    } else {
                        listStatus.a(3)
                        SearchStats.instance.logSearchError(cloudId, keyword, searchPage, result.status.code)
                        hasMore = false
                    }

                } else {
                    if (result.successful()) {
                        // pageNumber moves forward only on success, so a failed page is asked for
                        // again next time.
                        pageNumber = searchPage
                        // Builds a new list from the current items plus the new page.
                        val list = ArrayList<CloudItem>()
                        list.addAll(items.a() ?: emptyList())
                        list.addAll(result.t)
                        items.a(list)
                        loadStatus.a(5)
                        // An empty page ends paging and shows the no_more text.
                        if (result.t.isNullOrEmpty()) {
                            hasMore = false
                            message.a(YApp.instance.getString(R.string.no_more))
                        } else {
                            hasMore = true
                        }
                    } else {
                        // hasMore is set back to true so that a failed page can be retried.
                        hasMore = true
                        loadStatus.a(6)
                        SearchStats.instance.logSearchError(cloudId, keyword, searchPage, result.status.code)
                    }
                }
            }
            // Runs after every delivery, clearing searching so the next startSearch is accepted.
            reset()
        }

        fun startSearch(cloudId: Int, keyword: String, page: Int) {
            // A second call while a search is running is dropped, not queued.
            if (searching) return
            reset()
            // Set before observing, because the observer reads it when a result arrives.
            searchPage = page
            searching = true
            searchSource = CloudRepository.instance.search(cloudId, keyword, page)
            searchSource?.a(this)
        }

        fun reset() {
            searchSource?.b(this)
            searchSource = null
            searching = false
            // Leaves searchPage at 0, which this observer treats as a later page.
            searchPage = 0
        }
    }

    private inner class CloudUrlObserver : p {
        var urlSource: LiveData<Resource<String>>? = null
        /**
         * The href being resolved, kept only for error logging.
         */
        var url = ""

        override fun a(data: Any?) {
            val result = (data as Resource<String>?)
            if (result != null) {
                if (result.successful()) {
                    urlLiveData.a(result.t)
                } else {
                    SearchStats.instance.logUrlError(url, result.status.code)
                    // 1007: share removed, 1006: share cancelled
                    val msg = when (result.status.code) {
                        1007 -> {
                            YApp.instance.getString(R.string.share_remove)
                        }
                        1006 -> {
                            YApp.instance.getString(R.string.share_cancel)
                        }
                        else -> {
                            YApp.instance.getString(R.string.fetch_cloud_url_error)
                        }
                    }
                    // A null URL goes out before the message, so callers get both on failure.
                    urlLiveData.a(null)
                    message.a(msg)
                }
            }
            // Each lookup is handled once; fetchCloudUrl has to be called again for another
            // result.
            reset()
        }

        fun reset() {
            urlSource?.b(this)
            urlSource = null
            url = ""
        }
    }
}
