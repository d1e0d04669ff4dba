/*
 * Opens the search activity's clear-history dialog when the attached view is clicked.
 */
package app.search

import android.view.View
import com.velnoza.yisou.search.SearchActivity

class SearchClickListener(private val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showClearHistoryDialog()
    }
}
