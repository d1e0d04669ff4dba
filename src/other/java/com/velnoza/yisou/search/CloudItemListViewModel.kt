/*
 * Runs a paged cloud search and turns a chosen result into a link. search requests page 1 and
 * loadNextPage the following page. The inner ListObserver takes each Resource, replaces or appends
 * items, and passes status codes to loadState for page 1 and to listState for later pages.
 * resolveItem uses CloudUrlObserver to fetch a link from the href when an item has no cloudUrl,
 * and CloudLinkObserver to check an existing one. Both pass a link or null to cloudUrl, plus a
 * message to toastMessage on failure. Every observer calls cancel after each value it receives.
 */
package com.velnoza.yisou.search

import android.arch.lifecycle.LiveData
import app.common.core.App
import app.common.core.repository.AppRepository
import app.common.core.stats.events.SearchStats
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.Resource
import j.a.b.o_2
import j.a.b.p_2
import j.a.b.u

class CloudItemListViewModel : u() {
    private val items = o_2<List<CloudItem>>()
    private val cloudUrl = o_2<String>()
    private val toastMessage = o_2<String>()
    private val loadState = o_2<Int>()
    private val listState = o_2<Int>()

    /**
     * Returns listState, which gets 4 when a next page is requested, 5 when it succeeds and 6 when
     * it fails.
     */
    val stateNormal: o_2<Int>
        get() = listState

    /**
     * Returns loadState, which gets 1 when a search starts, 2 when page 1 succeeds and 3 when it
     * fails.
     */
    val stateInit: o_2<Int>
        get() = loadState

    val cloudItems: LiveData<List<CloudItem>>
        get() = items
    val toast: LiveData<String>
        get() = toastMessage

    private var keyword: String = ""
    /**
     * Last page merged into items; it is 0 before any search, and loadNextPage then does nothing.
     */
    private var page: Int = 0
    /**
     * True only after a page arrived with rows, or after a later page failed so it can be retried;
     * cleared while a next page is requested, so repeated calls make only one request.
     */
    private var hasMore: Boolean = false
    private var sourceId: Int = 0

    private val listLoader = ListObserver()
    private val cloudUrlLoader = CloudUrlObserver()
    private val cloudLinkLoader = CloudLinkObserver()

    /**
     * Example: with page 2 and hasMore true, this requests page 3, and page becomes 3 only when
     * that response succeeds.
     */
    fun loadNextPage() {
        if (this.page <= 0) {
            return
        }

        if (!this.hasMore) {
            return
        }

        val items = this.items.a()
        // An empty or missing list means page 1 produced no rows, so there is nothing to extend.
        if (items != null && items.isNotEmpty()) {
            this.hasMore = false
            cancelListLoad()
            listState.a(4)
            this.listLoader.load(this.sourceId, this.keyword, this.page + 1)
        }
    }

    /**
     * Resets page to 1, empties items and stops the list load and both link lookups, but starts no
     * request itself.
     */
    fun refresh() {
        this.page = 1
        val items = this.items.a()
        if (items != null && items.isNotEmpty()) {
            this.items.a(listOf())
        }
        cancelListLoad()
        cancelRequests()
    }

    fun search(sourceId: Int, keyword: String) {
        this.sourceId = sourceId
        this.keyword = keyword
        loadState.a(1)

        // Needed because ListObserver.load returns early while loading is set, so without it a new
        // search made during a pending load would be dropped.
        cancelListLoad()
        this.page = 1
        // This view model passes 0 as the last argument where the magnet list passes 1.
        SearchStats.onSearch(sourceId, keyword, this.page, 0)
        this.listLoader.load(sourceId, keyword, this.page)
    }

    fun cancelRequests() {
        this.cloudUrlLoader.cancel()
        this.cloudLinkLoader.cancel()
    }

    private fun cancelListLoad() {
        this.listLoader.cancel()
    }

    fun getCloudUrl(): LiveData<String> {
        return this.cloudUrl
    }

    fun resolveItem(item: CloudItem) {

        // An empty cloudUrl means the link must first be fetched from the item's href; otherwise
        // the existing link is checked.
        if (item.cloudUrl.isEmpty()) {
            this.cloudUrlLoader.load(item.href)
        } else {
            this.cloudLinkLoader.load(item.cloudUrl)
        }
    }

    /**
     * Tracks at most one pending page request; requestPage tells the callback whether to replace
     * items (page 1) or append to them.
     */
    private inner class ListObserver : p_2<Resource<List<CloudItem>>> {

        private var source: LiveData<Resource<List<CloudItem>>>? = null
        private var loading = false

        var requestPage = 0

        /**
         * Page 1 replaces items and sets hasMore from whether rows came back. Later pages append
         * and advance page only on success, and on failure keep hasMore true so loadNextPage
         * retries the same page. Example: page 1 holds 20 items and a page 2 of 10 rows succeeds,
         * leaving 30 items with page 2; an empty page 3 then sets hasMore false and passes no_more
         * to toastMessage.
         */
        override fun a(value: Resource<List<CloudItem>>?) {
            if (value != null) {
                if (this.requestPage == 1) {
                    this@CloudItemListViewModel.hasMore = if (value.successful()) {
                        items.a(value.t)
                        loadState.a(2)
                        value.t != null && value.t.isNotEmpty()
                    } else {
                        loadState.a(3)
                        SearchStats.onSearchError(sourceId, keyword, requestPage, value.status.code)
                        false
                    }
                } else {
                    if (value.successful()) {
                        this@CloudItemListViewModel.page = this.requestPage

                        val items = ArrayList<CloudItem>()
                        // Copies the current list into a new ArrayList, or starts empty when there
                        // is none, then adds the new rows.
                        items.addAll(this@CloudItemListViewModel.items.a() ?: listOf())
                        items.addAll(value.t)
                        this@CloudItemListViewModel.items.a(items)
                        listState.a(5)
                        if (value.t != null && value.t.isNotEmpty()) {
                            this@CloudItemListViewModel.hasMore = true
                        } else {
                            this@CloudItemListViewModel.hasMore = false
                            this@CloudItemListViewModel.toastMessage.a(App.context.getString(R.string.no_more))
                        }
                    } else {
                        this@CloudItemListViewModel.hasMore = true
                        listState.a(6)
                        SearchStats.onSearchError(sourceId, keyword, requestPage, value.status.code)
                    }
                }
            }
            // Clears loading and requestPage after every value, null included, so the next load is
            // not ignored.
            this.cancel()
        }

        /**
         * Does nothing while loading is true; search and loadNextPage call cancelListLoad first so
         * a new request can start.
         */
        fun load(sourceId: Int, keyword: String, page: Int) {
            if (loading) {
                return
            }
            this.cancel()

            this.requestPage = page
            loading = true

            source = AppRepository.searchCloud(sourceId, keyword, page)
            source?.a(this)
        }

        fun cancel() {
            source?.b(this)
            source = null
            loading = false
            this.requestPage = 0
        }

    }

    /**
     * Fetches a link for an href; url is kept only for the error stats call.
     */
    private inner class CloudUrlObserver : p_2<Resource<String>> {

        private var source: LiveData<Resource<String>>? = null

        private var url = ""

        override fun a(value: Resource<String>?) {
            if (value != null) {
                if (value.successful()) {
                    cloudUrl.a(value.t)
                } else {
                    SearchStats.onFetchUrlError(url, value.status.code)
                    // Code 1006 selects share_cancel, 1007 selects share_remove, and any other
                    // failure selects fetch_cloud_url_error.
                    val msg = when (value.status.code) {
                        1006 -> {
                            App.context.getString(R.string.share_cancel)
                        }
                        1007 -> {
                            App.context.getString(R.string.share_remove)
                        }
                        else -> {
                            App.context.getString(R.string.fetch_cloud_url_error)
                        }
                    }
                    cloudUrl.a(null)
                    toastMessage.a(msg)
                }
            }
            this.cancel()
        }

        fun load(url: String) {
            this.cancel()
            this.url = url
            source = AppRepository.fetchCloudUrl(url)
            source?.a(this)
        }

        fun cancel() {
            source?.b(this)
            source = null
            this.url = ""
        }
    }

    /**
     * Checks an existing link. On success it passes the stored url, not the response value, to
     * cloudUrl, so url must still be set when the callback runs; cancel clears it only afterwards.
     */
    private inner class CloudLinkObserver : p_2<Resource<Boolean>> {

        private var source: LiveData<Resource<Boolean>>? = null

        private var url = ""

        override fun a(value: Resource<Boolean>?) {
            if (value != null) {
                if (value.successful()) {
                    cloudUrl.a(this.url)
                } else {
                    val msg = when (value.status.code) {
                        1006 -> {
                            App.context.getString(R.string.share_cancel)
                        }
                        1007 -> {
                            App.context.getString(R.string.share_remove)
                        }
                        else -> {
                            App.context.getString(R.string.fetch_cloud_url_error)
                        }
                    }
                    cloudUrl.a(null)
                    toastMessage.a(msg)
                }
            }
            this.cancel()
        }

        fun load(url: String) {
            this.cancel()
            this.url = url
            source = AppRepository.checkCloudUrl(url)
            source?.a(this)
        }

        fun cancel() {
            source?.b(this)
            source = null
            this.url = ""
        }
    }

}
