package app.search.task

import app.ui.AppHolder
import com.velnoza.app.http.Resource
import d.a.b.update.ApiService
import k.b.k.AppUtils
import retrofit2.Call

/**
 * Each invoke builds an ApiService from the app's Retrofit and returns its search result.
 */
class SearchQueryTask(val keyword: String) : (() -> Call<Resource<Boolean>>) {

    override fun invoke(): Call<Resource<Boolean>> {
        return AppHolder.app.retrofit().create(ApiService::class.java).search(-1, AppUtils.prepareText(keyword), -1, -1)
    }
}
