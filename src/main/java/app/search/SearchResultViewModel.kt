/*
 * Loads paged cloud search results and resolves share links for a chosen item, publishing both
 * through LiveData. ResultObserver sends one searchCloud request at a time: page 1 replaces the
 * list and sets pageState, while later pages append and set stateLiveData. startShare either
 * resolves a link from the item's href through ShareUrlLoader or verifies its existing cloudUrl
 * through CloudUrlLoader. Both publish the link or null plus a toast. Every loader observes
 * forever and removes itself in detach after its first emission, so search, loadMore and
 * startShare detach before starting again.
 */
package app.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.data.dao.SearchRepository
import app.ui.AppHolder
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.Resource

class SearchResultViewModel : ViewModel() {

    private var sourceId: Int = 0
    private var keyword = ""
    private val resultLoader = ResultObserver()
    private val shareUrlLoader = ShareUrlLoader()
    private val cloudUrlLoader = CloudUrlLoader()

    private val shareUrlData: MutableLiveData<String> = MutableLiveData<String>()

    val shareUrlLiveData: LiveData<String>
        get() = shareUrlData

    private val toastData: MutableLiveData<String> = MutableLiveData<String>()

    val toastLiveData: LiveData<String>
        get() = toastData

    private val cloudListData: MutableLiveData<List<CloudItem>> = MutableLiveData<List<CloudItem>>()

    val cloudListLiveData: LiveData<List<CloudItem>>
        get() = cloudListData

    /**
     * Page 1 status: 1 is loading, 2 is loaded, 3 is failed.
     */
    val pageState : MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * Later-page status: 4 is loading more, 5 is appended, 6 is failed.
     */
    val stateLiveData : MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * The last page that loaded. It is 0 before any search, and loadMore refuses to run until it
     * is positive.
     */
    var page : Int = 0

    /**
     * Cleared while a later page is in flight and set again from that page's result, so repeated
     * load-more calls do not queue duplicate requests.
     */
    var hasMore : Boolean = false

    fun resetLoaders() {
        shareUrlLoader.detach()
        cloudUrlLoader.detach()
    }

    fun cancelRequest() {
        resultLoader.detach()
    }

    /**
     * Runs only after a search, while more pages are expected and the list is non-empty. Example:
     * with page 2 it posts 4 and requests page 3; page becomes 3 only when that request succeeds.
     */
    fun loadMore() {
        if (page <= 0) {
            return
        }
        if (!hasMore) {
            return
        }
        val list = cloudListData.value
        if (list.isNullOrEmpty()) {
            return
        }
        hasMore = false
        // Detaching resets requesting, which lets load() start even if an earlier request was
        // still open.
        cancelRequest()
        stateLiveData.postValue(4)
        resultLoader.load(sourceId, keyword, page + 1)
    }

    /**
     * Resets to page 1 and drops any open result or share request. The list is only emptied when
     * it holds items, to avoid an extra empty emission.
     */
    fun refreshList() {
        page = 1
        val list = cloudListData.value
        if (!list.isNullOrEmpty()) {
            cloudListData.value = emptyList()
        }
        cancelRequest()
        resetLoaders()
    }

    fun search(sourceId: Int, keyword: String) {
        this.sourceId = sourceId
        this.keyword = keyword
        // Set synchronously, so this must run on the main thread, unlike loadMore's postValue.
        pageState.value = 1
        cancelRequest()
        // A new search always starts at page 1, which the observer treats as a list replacement.
        page = 1
        resultLoader.load(sourceId, keyword, page)
    }

    fun startShare(shareItem: CloudItem) {
        // An item without cloudUrl first resolves it from href. An item that has one is verified,
        // and that url is published on success.
        if (shareItem.cloudUrl.isEmpty()) {
            val href = shareItem.href
            shareUrlLoader.detach()
            shareUrlLoader.liveData = SearchRepository.resolveCloudUrl(href)
            shareUrlLoader.liveData?.observeForever(shareUrlLoader)
        } else {
            val url = shareItem.cloudUrl
            cloudUrlLoader.detach()
            // Set after detach, because detach clears url.
            cloudUrlLoader.url = url
            cloudUrlLoader.liveData = SearchRepository.verifyCloudUrl(url)
            cloudUrlLoader.liveData?.observeForever(cloudUrlLoader)
        }
    }

    /**
     * Observes one searchCloud request at a time and detaches after its first emission.
     * pendingPage records which page the request is for.
     */
    inner class ResultObserver : Observer<Resource<List<CloudItem>>?> {

        var requesting : Boolean = false

        var liveData : LiveData<Resource<List<CloudItem>>>? = null

        var pendingPage : Int = 0

        override fun onChanged(res: Resource<List<CloudItem>>?) {
            res?.also {
                // Page 1 replaces the list. An empty or null successful result reports loaded with
                // hasMore false, so no further page is requested.
                if (pendingPage == 1) {
                    if (it.successful()) {
                        cloudListData.value = it.t
                        pageState.value = 2
                        hasMore = !it.t.isNullOrEmpty()
                    } else {
                        pageState.value = 3
                        hasMore = false
                    }
                } else {
                    if (it.successful()) {
                        // The page number moves forward only on success, so a failed page is
                        // requested again on retry.
                        page = pendingPage
                        val items = ArrayList<CloudItem>().apply {
                            addAll(cloudListData.value ?: emptyList())
                            // A successful later page is assumed to carry a non-null list; a null
                            // one throws here.
                            addAll(it.t!!)
                        }
                        cloudListData.value = items
                        stateLiveData.value = 5
                        // An empty later page still counts as appended, but it ends paging and
                        // shows the no-more message.
                        hasMore = if (it.t.isNullOrEmpty()) {
                            toastData.value = AppHolder.app.getString(R.string.no_more)
                            false
                        } else {
                            true
                        }
                    } else {
                        // Left true after a failure, so the reload footer's loadMore can request
                        // the same page again.
                        hasMore = true
                        stateLiveData.value = 6
                    }
                }
            }
            // Runs for null emissions too, so any first value ends the request and clears
            // requesting and pendingPage.
            detach()
        }

        fun load(sourceId: Int, kw : String, page : Int) {
            // A request already in flight wins, and callers that want a new one detach first.
            if (requesting) {
                return
            }
            detach()
            pendingPage = page
            requesting = true
            liveData = SearchRepository.searchCloud(sourceId, kw, page)
            liveData?.observeForever(this)
        }

        /**
         * Removes the forever-observer so the finished LiveData no longer calls back or keeps this
         * observer.
         */
        fun detach() {
            liveData?.removeObserver(this)
            liveData = null
            requesting = false
            pendingPage = 0
        }

    }

    inner class ShareUrlLoader : Observer<Resource<String>?> {

        var liveData : LiveData<Resource<String>>? = null

        override fun onChanged(res: Resource<String>?) {
            res?.also {
                if (it.successful()) {
                    shareUrlData.value = it.t
                } else {
                    // Codes 1006 and 1007 get their own messages, and any other failure gets the
                    // generic one. shareUrlData is set to null so observers see that no link
                    // arrived.
                    val toast = when (it.status.code) {
                        1006 -> AppHolder.app.getString(R.string.share_cancel)
                        1007 -> AppHolder.app.getString(R.string.share_remove)
                        else -> AppHolder.app.getString(R.string.fetch_cloud_url_error)
                    }
                    shareUrlData.value = null
                    toastData.value = toast
                }
            }
            detach()
        }

        fun detach() {
            liveData?.removeObserver(this)
            liveData = null
        }

    }

    inner class CloudUrlLoader : Observer<Resource<Boolean>?> {

        var liveData : LiveData<Resource<Boolean>>? = null

        /**
         * Holds the url being checked, because the verification result is only a Boolean and
         * success publishes this stored url.
         */
        var url : String = ""

        override fun onChanged(res: Resource<Boolean>?) {
            res?.also {
                if (it.successful()) {
                    // Published before detach, which clears url.
                    shareUrlData.value = url
                } else {
                    val toast = when (it.status.code) {
                        1006 -> AppHolder.app.getString(R.string.share_cancel)
                        1007 -> AppHolder.app.getString(R.string.share_remove)
                        else -> AppHolder.app.getString(R.string.fetch_cloud_url_error)
                    }
                    shareUrlData.value = null
                    toastData.value = toast
                }
            }
            detach()
        }

        fun detach() {
            liveData?.removeObserver(this)
            liveData = null
            url = ""
        }

    }

}
