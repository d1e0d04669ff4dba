package app.search.task

import app.ui.AppHolder
import d.a.b.update.ApiService
import k.b.k.v

/**
 * Each invoke builds an ApiService from the app manager and returns its search result.
 */
class SearchQueryTask(val keyword: String) : (() -> Any?) {

    override fun invoke(): Any? {
        val mgr = AppHolder.app.getApiManager()
        return mgr.create(ApiService::class.java).search(-1, v.a(keyword), -1, -1)
    }
}
