/*
 * Starts the search activity's search whenever the attached view is clicked.
 */
package app.search

import android.view.View
import com.velnoza.yisou.search.SearchActivity

class ClearClickListener(private val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.runSearch()
    }
}
