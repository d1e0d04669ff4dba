/*
 * Holds the search screen's shared state: the typed input, the submitted term, source tabs, errors
 * and search history. submitSearch checks a keyword, then queues the history save and starts the
 * query task. loadSources merges cloud and magnet sources into one list, cloud first, and that
 * order sets the pager tabs.
 */
package app.search

import android.text.Editable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.dao.SearchRepository
import app.http.HttpExecutor
import app.search.task.SearchQueryTask
import app.ui.AppHolder
import app.core.ThreadPoolDispatcher
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetSource

class SearchViewModel : ViewModel() {

    /**
     * History writes, history clearing and source loading are posted here, so their results are
     * published with postValue.
     */
    private val taskQueue = ThreadPoolDispatcher(1)
    val selectedTab = MutableLiveData<Int>()
    val sourceNames = MutableLiveData<List<String>>()
    val searchTerm = MutableLiveData<String>()
    val searchInput = MutableLiveData<Editable?>()
    val errorMessage = MutableLiveData<String>()
    val resultSources = MutableLiveData<List<Any>>()
    /**
     * Until the repository fills this LiveData its value is null, and the forbidden-word check
     * then lets every keyword through.
     */
    val forbiddenWords = SearchRepository.getForbiddenWords()

    fun selectTab(tab: Int) {
        val current = selectedTab.value
        if (current == null || tab != current) {
            selectedTab.value = tab
        }
    }

    /**
     * Validates the keyword; if accepted, saves it to the history, publishes it and starts the query task.
     */
    fun submitSearch(keyword: String) : Boolean {
        if (keyword.isEmpty()) {
            errorMessage.value = AppHolder.app.getString(R.string.content_is_empty)
            return false
        }

        if (forbiddenWords.value?.contains(keyword) == true) {
            errorMessage.value = AppHolder.app.getString(R.string.forbidden_text)
            return false
        }

        // Example: a 32-character keyword passes and a 33-character one is rejected.
        if (keyword.length > 32) {
            errorMessage.value = AppHolder.app.getString(R.string.search_too_long)
            return false
        }

        taskQueue.post {
            SearchRepository.saveSearchHistory(keyword)
            searchTerm.postValue(keyword)
        }
        // The query starts at once and does not wait for the queued history save, so it may begin
        // before searchTerm is published.
        HttpExecutor.execute(func = SearchQueryTask(keyword))
        return true
    }

    fun clearHistory() {
        taskQueue.post(ClearHistoryAction)
    }

    fun setSearchInput(input: Editable?) {
        searchInput.value = input
    }

    fun getHistory(): LiveData<List<String>> {
        return SearchRepository.getSearchHistory()
    }

    fun loadSources(): LiveData<List<Any>> {
        taskQueue.post {
            val cloudList = SearchRepository.getCloudSources()
            val magnetList = SearchRepository.getMagnetSources()
            val sources = ArrayList<Any>()
            sources.addAll(cloudList)
            sources.addAll(magnetList)
            // With no sources, resultSources keeps its earlier value, so observers of the returned
            // LiveData get nothing new; only sourceNames is emptied.
            if (sources.isEmpty()) {
                errorMessage.postValue(AppHolder.app.getString(R.string.check_source_empty))
                sourceNames.postValue(emptyList())
            } else {
                val names = ArrayList<String>()
                sources.forEach {
                    when (it) {
                        is CloudSource -> names.add(it.name)
                        is MagnetSource -> names.add(it.name)
                    }
                }
                sourceNames.postValue(names)
                resultSources.postValue(sources)
            }
        }
        return resultSources
    }
}
