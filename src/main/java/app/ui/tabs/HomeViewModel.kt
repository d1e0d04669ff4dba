/*
 * Hands HomeFragment the repository's hot-search LiveData without changing it.
 */
package app.ui.tabs

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.data.dao.SearchRepository

class HomeViewModel : ViewModel() {
    fun getHotSearches(): LiveData<List<String>> {
        return SearchRepository.getHotSearchList()
    }
}
