/*
 * Runs a paged magnet search with the same page and state handling as the cloud list, through one
 * inner MagnetListObserver. search requests page 1 and loadNextPage the next one. The observer
 * replaces or appends items and passes codes to loadState for page 1 and to listState for later
 * pages. resolveItem makes no request: it passes the item's magnet to magnetUrl, or a magnet_empty
 * message to toastMessage when the magnet is empty.
 */
package com.velnoza.yisou.search

import android.arch.lifecycle.LiveData
import app.common.core.App
import app.common.core.repository.AppRepository
import app.common.core.stats.events.SearchStats
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.bean.Resource
import j.a.b.o_2
import j.a.b.p_2
import j.a.b.u

class MagnetItemListViewModel : u() {

    private val items = o_2<List<MagnetItem>>()
    private val magnetUrl = o_2<String>()
    private val toastMessage = o_2<String>()
    private val loadState = o_2<Int>()
    private val listState = o_2<Int>()

    /**
     * listState gets 4 when a next page is requested, 5 when it succeeds and 6 when it fails.
     */
    val stateNormal: o_2<Int>
        get() = listState

    /**
     * loadState gets 1 when a search starts, 2 when page 1 succeeds and 3 when it fails.
     */
    val stateInit: o_2<Int>
        get() = loadState

    val magnetItems: LiveData<List<MagnetItem>>
        get() = items

    /**
     * Returns magnetUrl, the link chosen in resolveItem, not toastMessage.
     */
    val magnetToast: LiveData<String>
        get() = magnetUrl

    val toast: LiveData<String>
        get() = toastMessage

    private var keyword: String = ""
    private var page: Int = 0
    /**
     * Cleared while a next page is requested so repeated calls make one request, then set again
     * from the response.
     */
    private var hasMore: Boolean = false
    private var sourceId: Int = 0

    private val listLoader = MagnetListObserver()

    /**
     * Example: page 1 with rows and hasMore true requests page 2, and page stays 1 until that
     * response succeeds.
     */
    fun loadNextPage() {
        if (this.page <= 0) {
            return
        }

        if (!this.hasMore) {
            return
        }

        val items = this.items.a()
        if (items != null && items.isNotEmpty()) {
            this.hasMore = false
            cancelListLoad()
            listState.a(4)
            this.listLoader.load(this.sourceId, this.keyword, this.page + 1)
        }
    }

    /**
     * Resets to page 1 and empties items without starting a request.
     */
    fun refresh() {
        this.page = 1
        val items = this.items.a()
        if (items != null && items.isNotEmpty()) {
            this.items.a(listOf())
        }
        cancelListLoad()
        noOp()
    }

    fun search(sourceId: Int, keyword: String) {
        this.sourceId = sourceId
        this.keyword = keyword
        loadState.a(1)

        // Needed because MagnetListObserver.load returns early while a request is pending.
        cancelListLoad()
        this.page = 1
        // Passes 1 as the last argument where the cloud list passes 0.
        SearchStats.onSearch(sourceId, keyword, this.page, 1)
        this.listLoader.load(sourceId, keyword, this.page)
    }

    private fun cancelListLoad() {
        this.listLoader.cancel()
    }

    private fun noOp() {}

    fun resolveItem(item: MagnetItem) {
        if (item.magnet.isEmpty()) {
            this.toastMessage.a(App.context.getString(R.string.magnet_empty))
        } else {
            magnetUrl.a(item.magnet)
        }
    }

    private inner class MagnetListObserver : p_2<Resource<List<MagnetItem>>> {

        private var source: LiveData<Resource<List<MagnetItem>>>? = null
        private var loading = false
        var requestPage = 0

        /**
         * Page 1 replaces items; later pages append and move page forward only on success. A
         * failed later page leaves page unchanged and hasMore true, so the next loadNextPage
         * repeats it. An empty later page sets hasMore false and passes no_more to toastMessage.
         */
        override fun a(value: Resource<List<MagnetItem>>?) {
            if (value != null) {
                if (this.requestPage == 1) {
                    this@MagnetItemListViewModel.hasMore = if (value.successful()) {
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
                        this@MagnetItemListViewModel.page = this.requestPage

                        val items = ArrayList<MagnetItem>()
                        // Copies the current list, or starts empty when there is none, then adds
                        // the new rows.
                        items.addAll(this@MagnetItemListViewModel.items.a() ?: listOf())
                        items.addAll(value.t)
                        this@MagnetItemListViewModel.items.a(items)
                        listState.a(5)
                        if (value.t != null && value.t.isNotEmpty()) {
                            this@MagnetItemListViewModel.hasMore = true
                        } else {
                            this@MagnetItemListViewModel.hasMore = false
                            this@MagnetItemListViewModel.toastMessage.a(App.context.getString(R.string.no_more))
                        }
                    } else {
                        this@MagnetItemListViewModel.hasMore = true
                        listState.a(6)
                        SearchStats.onSearchError(sourceId, keyword, requestPage, value.status.code)
                    }
                }
            }
            // Clears loading and requestPage after every value, null included, so a later load is
            // not ignored.
            this.cancel()
        }

        /**
         * Does nothing while loading is true; callers cancel first to replace a request.
         */
        fun load(sourceId: Int, keyword: String, page: Int) {
            if (loading) {
                return
            }
            this.cancel()

            this.requestPage = page
            loading = true

            source = AppRepository.searchMagnet(sourceId, keyword, page)
            source?.a(this)
        }

        fun cancel() {
            source?.b(this)
            source = null
            loading = false
            requestPage = 0
        }

    }
}
