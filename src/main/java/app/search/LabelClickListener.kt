/*
 * Receives position-based item clicks from the search activity's label layout.
 */
package app.search

import com.velnoza.yisou.search.LabelLayout
import com.velnoza.yisou.search.SearchActivity

class LabelClickListener(private val activity: SearchActivity) : LabelLayout.OnItemClickListener {
    override fun onItemClick(position: Int) {

    }
}
