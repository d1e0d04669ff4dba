/*
 * Acts as the single access point that the search and favorites screens use for stored sources,
 * history, hot searches and favorites, and for searches and link resolution done through
 * SearchEngine. Slow work is posted to a shared executor, and its result is delivered by postValue
 * on a fresh MutableLiveData. DAO reads that already return LiveData are instead mapped with
 * Transformations. Some methods, such as the source lists and the history and hot search writes,
 * query the database directly on the caller's thread. resolveCloudUrl and verifyCloudUrl share two
 * concurrent maps, so a link checked by one can be answered from cache by the other.
 */
package app.data.dao

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.bean.MagnetSource
import com.velnoza.yisou.bean.Resource
import app.core.ThreadPoolDispatcher
import app.ui.AppHolder
import d.a.b.error.YiSouException
import d.a.b.search.SearchEngine
import java.util.concurrent.ConcurrentHashMap

object SearchRepository {
    /**
     * All posted work in this object goes through this one dispatcher, so searches, favorite
     * writes and link checks may overlap, and the cache maps below are written from the
     * dispatcher's threads.
     */
    private val executor = ThreadPoolDispatcher(5)
    private val database = AppHolder.app.database()

    // url -> url resolved by SearchEngine; written from the executor's threads
    private val cloudUrls = ConcurrentHashMap<String, String>()

    // url -> 1 when verified, otherwise the cached error code (1006 / 1007)
    private val statusCache = ConcurrentHashMap<String, Int>()

    /**
     * Each DAO source updates only its own field and then reposts the whole merged list. The first
     * emission may therefore hold just one kind of favorite, because the other field is still null
     * and adds nothing.
     */
    val mergedFavoritesLiveData = MediatorLiveData<List<Any>>().also {
        it.addSource(database.favoriteDao().getFavoriteClouds()) { t ->
            cloudFavorites = t
            it.postValue(mergedFavorites)
        }
        it.addSource(database.favoriteDao().getFavoriteMagnets()) { t ->
            magnetFavorites = t
            it.postValue(mergedFavorites)
        }
    }

    /**
     * Written only by the mediator callbacks above; null means that source has not emitted yet,
     * not that it is empty.
     */
    private var cloudFavorites: List<CloudItemRecord> ? = null
    private var magnetFavorites: List<MagnetItemRecord>? = null

    /**
     * Rebuilt on every read by joining both record lists, sorting them together by timestamp and
     * unwrapping each record to its item; a record of neither type would become an empty string.
     */
    private val mergedFavorites: List<Any>
        get() {
            val favorites = mutableListOf<Any>()
            cloudFavorites?.forEach {
                favorites.add(it)
            }

            magnetFavorites?.forEach {
                favorites.add(it)
            }

            // newest first
            if(favorites.size > 1) {
                // The comparator compares o2's timestamp against o1's, which reverses natural
                // order. With o1 at 100 and o2 at 200 it returns a positive value, so the record
                // stamped 200 is placed first.
                favorites.sortWith { o1, o2 ->
                    val t1 = when(o2) {
                        is CloudItemRecord -> o2.timestamp
                        is MagnetItemRecord -> o2.timestamp
                        else -> 0L
                    }
                    val t2 = when(o1) {
                        is CloudItemRecord -> o1.timestamp
                        is MagnetItemRecord -> o1.timestamp
                        else -> 0L
                    }
                    t1.compareTo(t2)
                }
            }

            return favorites.map {
                when(it) {
                    is CloudItemRecord -> it.item
                    is MagnetItemRecord -> it.item
                    else -> ""
                }
            }
        }

    /**
     * The returned LiveData holds no value until the posted task finishes. The set merges the
     * bundled words with those stored in the database, so a word present in both appears once.
     */
    fun getForbiddenWords() : LiveData<Set<String>> {
        val liveData = MutableLiveData<Set<String>>()
        executor.post {
            val set = mutableSetOf<String>()
            AppHolder.app.resources.getStringArray(R.array.forbidden).forEach {
                set.add(it)
            }

            database.sourceDao().getForbiddenWords().forEach {
                set.add(it.text)
            }

            liveData.postValue(set)
        }

        return liveData
    }

    /**
     * The "cloud" preference defaults to true, so sources are listed unless it was set to false.
     * Only sources whose id SearchEngine has a fetcher for are kept, then sorted by name, and the
     * database query runs on the calling thread.
     */
    fun getCloudSources() : List<CloudSource> {
        val pref = AppHolder.app.getSharedPreferences("search", Context.MODE_PRIVATE)
        if(!pref.getBoolean("cloud", true)) return emptyList()
        val sources = database.sourceDao().getCloudSources().map {
            CloudSource(it.cloudID, it.name)
        }
        val fetcherIds = SearchEngine.getCloudFetcherIds()
        val list = sources.filter {
            fetcherIds.contains(it.cloudID)
        }.toMutableList()

        if(list.size > 1) list.sortWith { source1, source2 ->
            source1.name.compareTo(source2.name)
        }

        return list
    }

    /**
     * Same preference gate and fetcher filter as getCloudSources, read from the "magnet" key.
     */
    fun getMagnetSources() : List<MagnetSource> {
        val pref = AppHolder.app.getSharedPreferences("search", Context.MODE_PRIVATE)
        if(!pref.getBoolean("magnet", true)) return emptyList()
        val sources = database.sourceDao().getMagnetSources().map {
            MagnetSource(it.sourceID, it.name)
        }
        val fetcherIds = SearchEngine.getMagnetFetcherIds()
        val list = sources.filter {
            fetcherIds.contains(it.sourceID)
        }.toMutableList()

        // sort by the number after "-" in the name
        if(list.size > 1) list.sortWith { source1, source2 ->
            val i1 = source1.name.indexOf("-").let {
                // The sort key is the text after the first "-", parsed as an integer. "src-12"
                // gives 12, and "src-" falls back to "0", giving 0. A name without "-" gets -1
                // from indexOf, so the whole name is parsed and usually fails to 0. "src-3-4" also
                // fails to parse and sorts as 0. The sort is stable, so ties keep their filtered
                // order.
                if(it + 1 < source1.name.length) source1.name.substring(it + 1)
                else "0"
            }.let { if(it.isNotEmpty()) try {it.toInt()} catch (e: NumberFormatException) {e.printStackTrace(); 0} else 0}

            val i2 = source2.name.indexOf("-").let {
                if(it + 1 < source2.name.length) source2.name.substring(it + 1)
                else "0"
            }.let { if(it.isNotEmpty()) try {it.toInt()} catch (e: NumberFormatException) {e.printStackTrace(); 0} else 0}

            i1.compareTo(i2)
        }

        return list
    }

    /**
     * Maps each history row to its text, keeping the order the DAO query returns.
     */
    fun getSearchHistory() : LiveData<List<String>> {
        return Transformations.map(database.historyDao().getHistory()) {
            it.map {
                it.history
            }
        }
    }

    /**
     * Runs on the caller's thread, stamping the entry with the current time.
     */
    fun saveSearchHistory(history: String) {
        database.historyDao().saveHistory(HistoryEntity(history, System.currentTimeMillis()))
    }

    fun clearSearchHistory() {
        database.historyDao().clearHistory()
    }

    fun getMergedFavoritesLiveData() : LiveData<List<Any>> {
        return mergedFavoritesLiveData
    }

    fun saveCloudItem(item: CloudItem) {
        executor.post {
            database.favoriteDao().saveFavoriteCloud(CloudItemRecord(item, System.currentTimeMillis()))
        }
    }

    /**
     * Emits true while a favorite with this item's href exists, so the UI follows saves and
     * deletes without polling.
     */
    fun observeCloudItem(item: CloudItem) : LiveData<Boolean> {
        return Transformations.map(database.favoriteDao().getFavoriteCloud(item.href)) {
            it != null
        }
    }

    /**
     * Removes by href alone, matching how observeCloudItem looks the item up.
     */
    fun deleteCloudItem(item: CloudItem) {
        executor.post {
            database.favoriteDao().deleteFavoriteCloud(item.href)
        }
    }

    fun saveMagnetItem(item: MagnetItem) {
        executor.post {
            database.favoriteDao().saveFavoriteMagnet(MagnetItemRecord(item, System.currentTimeMillis()))
        }
    }

    /**
     * Magnet favorites are identified by title and magnet together; deleteMagnetItem uses the same
     * pair.
     */
    fun observeMagnetItem(item: MagnetItem) : LiveData<Boolean> {
        return Transformations.map(database.favoriteDao().getFavoriteMagnet(item.title, item.magnet)) {
            it != null
        }
    }

    fun deleteMagnetItem(item: MagnetItem) {
        executor.post {
            database.favoriteDao().deleteFavoriteMagnet(item.title, item.magnet)
        }
    }

    /**
     * Replaces the stored list. Old rows are cleared first so no stale entries remain, and each
     * entry's index is saved so the given order can be restored. Both calls run on the caller's
     * thread.
     */
    fun saveHotSearchList(list: List<String>) {
        val hotSearches = list.mapIndexed { index, text ->
            HotSearchEntity(text, index)
        }
        database.hotSearchDao().clearHotSearch()
        database.hotSearchDao().saveHotSearch(hotSearches)
    }

    /**
     * Same clear-then-save pattern as saveHotSearchList, storing each source's position in the
     * given list.
     */
    fun saveMagnetSources(list: List<MagnetSource>) {
        val sources = list.mapIndexed { index, magnetSource ->
            MagnetSourceEntity(magnetSource.sourceID, magnetSource.name, index)
        }
        database.sourceDao().clearMagnetSources()
        database.sourceDao().saveMagnetSources(sources)
    }

    fun saveCloudSources(list: List<CloudSource>) {
        val sources = list.mapIndexed { index, cloudSource ->
            CloudSourceEntity(cloudSource.cloudID, cloudSource.name, index)
        }
        database.sourceDao().clearCloudSources()
        database.sourceDao().saveCloudSources(sources)
    }

    /**
     * Answers from cache only when this url was resolved before and its download url already has a
     * cached status: 1 gives success, and a cached error code gives an error with that code.
     * Otherwise the url is resolved again, even if cloudUrls already holds it.
     */
    fun resolveCloudUrl(url: String) : LiveData<Resource<String>> {
        val liveData = MutableLiveData<Resource<String>>()
        executor.post {
            if(cloudUrls.containsKey(url)) {
                val downloadUrl = cloudUrls[url]!!
                if(statusCache.containsKey(downloadUrl)) {
                    val status = statusCache[downloadUrl]!!
                    liveData.postValue(if(status == 1) Resource.success(downloadUrl) else Resource.error(status, ""))
                    return@post
                }
            }

            var resource: Resource<String>
            var downloadUrl = ""
            try {
                downloadUrl = SearchEngine.resolveDownloadUrl(url)
                // Stored before verification, so a later call can find the download url and look
                // up its status.
                cloudUrls[url] = downloadUrl
                resource = Resource.success(downloadUrl)
            } catch (e: YiSouException) {
                e.printStackTrace()
                resource = Resource.error(e.errorCode, "")
            }

            // downloadUrl stays empty when resolution threw, so verification is skipped and the
            // resolve error is posted.
            if(downloadUrl.isNotEmpty()) {
                // A verification failure replaces the success resource, so the caller gets the
                // verify error code instead of the resolved url.
                try {
                    SearchEngine.verifyNotCancelled(downloadUrl)
                    statusCache[downloadUrl] = 1
                }catch (e: YiSouException) {
                    e.printStackTrace()
                    // Only these two codes are cached. Any other verification error is kept out of
                    // statusCache, so the next call resolves and verifies again.
                    if(e.errorCode == 1006 || e.errorCode == 1007) {
                        statusCache[downloadUrl] = e.errorCode
                    }
                    resource = Resource.error(e.errorCode, "")
                }
            }
            liveData.postValue(resource)
        }

        return liveData
    }

    /**
     * Uses the same statusCache as resolveCloudUrl, keyed by download url, so a link already
     * checked there is answered without calling SearchEngine. The returned LiveData is empty until
     * the posted task completes.
     */
    fun verifyCloudUrl(cloudUrl: String): LiveData<Resource<Boolean>> {
        val liveData = MutableLiveData<Resource<Boolean>>()
        executor.post {
            if(statusCache.containsKey(cloudUrl)) {
                val status = statusCache[cloudUrl]!!
                liveData.postValue(if (status == 1) Resource.success(true) else Resource.error(status, false))
            } else {
                var resource: Resource<Boolean>
                try {
                    SearchEngine.verifyNotCancelled(cloudUrl)
                    statusCache[cloudUrl] = 1
                    resource = Resource.success(true)
                } catch (e: YiSouException) {
                    e.printStackTrace()
                    // As in resolveCloudUrl, only codes 1006 and 1007 are stored; other failures
                    // are retried on the next call.
                    if (e.errorCode == 1006 || e.errorCode == 1007) {
                        statusCache[cloudUrl] = e.errorCode
                    }
                    resource = Resource.error(e.errorCode, false)
                }
                liveData.postValue(resource)
            }
        }

        return liveData
    }

    /**
     * Emits the stored hot searches as text, in the order the DAO returns them.
     */
    fun getHotSearchList() : LiveData<List<String>> {
        return Transformations.map(database.hotSearchDao().getHotSearches()) {
            it.map {
                it.text
            }.toMutableList().also { arr ->
                // fall back to the bundled list until a hot search version has been stored
                if(arr.isEmpty() && AppHolder.app.getSharedPreferences("hot_search_version", Context.MODE_PRIVATE)
                    .getInt("version", -1) == -1) {
                    val hotSearchList = AppHolder.app.resources.getStringArray(R.array.hotSearchList)
                    when(hotSearchList.size) {
                        0 -> {}
                        1 -> {
                            arr.add(hotSearchList[0])
                        }
                        else -> {
                            arr.addAll(hotSearchList.asList())
                        }
                    }
                }
            }
        }
    }

    /**
     * Any YiSouException becomes an error resource carrying its code and an empty list, so
     * observers always receive a non-null list.
     */
    fun searchMagnet(sourceId: Int, text: String, page: Int): LiveData<Resource<List<MagnetItem>>> {
        val liveData = MutableLiveData<Resource<List<MagnetItem>>>()

        executor.post {
            liveData.postValue(try {
                val list = SearchEngine.searchMagnet(sourceId, text, page)
                Resource.success(list)
            } catch (e: YiSouException) {
                e.printStackTrace()
                Resource.error(e.errorCode, emptyList())
            }
            )
        }

        return liveData
    }

    fun searchCloud(sourceId: Int, text: String, page: Int): LiveData<Resource<List<CloudItem>>> {
        val liveData = MutableLiveData<Resource<List<CloudItem>>>()

        executor.post {
            liveData.postValue(try {
                // The third argument is always 0; only sourceId, text and page come from the
                // caller.
                val list = SearchEngine.searchCloud(sourceId, text, 0, page)
                Resource.success(list)
            } catch (e: YiSouException) {
                e.printStackTrace()
                Resource.error(e.errorCode, emptyList())
            }
            )
        }

        return liveData
    }
}
