/*
 * Only afterTextChanged acts, so the view model sees each finished edit once; the other two
 * TextWatcher callbacks are empty.
 */
package app.search

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProviders
import com.velnoza.yisou.search.SearchActivity

/**
 * Feeds every change of the input into the activity's SearchViewModel.
 */
class SearchTextWatcher(private val activity: SearchActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // of(activity) returns the activity-scoped instance, so the watcher keeps no model of its
        // own; s may be null.
        ViewModelProviders.of(activity).get(SearchViewModel::class.java).setSearchInput(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
