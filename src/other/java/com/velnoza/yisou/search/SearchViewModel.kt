/*
 * Holds search screen state: typed input, selected type, saved keywords, a default history built
 * from source names, and the last accepted keyword. Repository work for clearing history, loading
 * source names and saving keywords is submitted to one TaskRunner. saveKeyword checks for empty
 * input and forbidden words before it submits anything.
 */
package com.velnoza.yisou.search

import android.arch.lifecycle.LiveData
import android.text.Editable
import app.common.core.App
import app.common.core.repository.AppRepository
import app.common.core.task.TaskRunner
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetSource
import j.a.b.o_2
import j.a.b.u

class SearchViewModel : u() {

    private val inputLiveData: o_2<Editable> = o_2()
    private val historyLiveData = o_2<List<String>>()
    private val typeLiveData: o_2<Int> = o_2()
    private val searchKeyword = o_2<String>()
    /**
     * Read with a on each save; when that gives null, no keyword is treated as forbidden.
     */
    private val forbiddenWords: LiveData<Set<String>> = AppRepository.getForbiddenWords()
    private val toastMessage: o_2<String> = o_2()
    private val sourceLoader = TaskRunner(1)
    private val sourceNamesLiveData = o_2<List<Any>>()

    fun clearHistory() {
        sourceLoader.execute { AppRepository.clearKeywords() }
    }

    val sources: LiveData<List<String>>
        get() {
            return AppRepository.getKeywords()
        }

    val history: o_2<List<String>>
        get() {
            return this.historyLiveData
        }

    val type: LiveData<Int>
        get() {
            return this.typeLiveData
        }

    val input: LiveData<Editable>
        get() {
            return this.inputLiveData
        }

    val keyword: LiveData<String>
        get() {
            return this.searchKeyword
        }

    /**
     * Combines cloud and magnet sources. With none, it passes check_source_empty to toastMessage
     * and an empty list to history and leaves sourceNamesLiveData unchanged. Otherwise history
     * gets each source's name, cloud before magnet. The same object is returned on every call.
     */
    fun loadSourceNames(): LiveData<List<Any>> {
        sourceLoader.execute {
            val cloudSources = AppRepository.getCloudSources()
            val magnetSources = AppRepository.getMagnetSources()
            val sources = ArrayList<Any>()
            sources.addAll(cloudSources)
            sources.addAll(magnetSources)
            if (sources.isEmpty()) {
                this.toastMessage.a(App.context.getString(R.string.check_source_empty))
                this.historyLiveData.a(listOf<String>())
            } else {
                val defaultHistory = ArrayList<String>()
                for (source in sources) {
                    if (source is CloudSource) {
                        defaultHistory.add(source.name)
                    } else if (source is MagnetSource) {
                        defaultHistory.add(source.name)
                    }
                }
                this.historyLiveData.a(defaultHistory)
                sourceNamesLiveData.a(sources)
            }
        }
        return sourceNamesLiveData
    }

    val toast: LiveData<String>
        get() {
            return this.toastMessage
        }

    /**
     * Returns true once the save is submitted, before the keyword is stored; searchKeyword gets
     * the keyword only after the repository save. The forbidden check is an exact set lookup.
     */
    fun saveKeyword(keyword: String): Boolean {
        if (keyword.isEmpty()) {
            this.toastMessage.a(App.context.getString(R.string.content_is_empty))
            return false
        }
        val words = forbiddenWords.a()
        if (words != null && words.contains(keyword)) {
            this.toastMessage.a(App.context.getString(R.string.forbidden_text))
            return false
        }
        sourceLoader.execute {
            AppRepository.saveKeyword(keyword)
            searchKeyword.a(keyword)
        }
        return true
    }

    /**
     * Passes the type on only when it differs from the current one or none is set, so repeated
     * calls with the same value do nothing.
     */
    fun setType(type: Int) {
        val oldType = typeLiveData.a()
        if (oldType == null || type != oldType) {
            this.typeLiveData.a(type)
        }
    }

    fun setInput(edit: Editable?) {
        this.inputLiveData.a(edit)
    }
}
