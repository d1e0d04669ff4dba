package app.ui.tabs

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.data.dao.SearchRepository

class FavoriteViewModel : ViewModel() {
    /**
     * Favorites are SearchRepository's merged favorites LiveData, passed through unchanged.
     */
    fun getFavorites(): LiveData<List<Any>> {
        return SearchRepository.getMergedFavoritesLiveData()
    }
}
