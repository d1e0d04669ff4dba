/*
 * Forwards a tap on a magnet result row to the adapter's item click listener with its MagnetItem.
 */
package app.search.results

import android.view.View
import com.velnoza.yisou.bean.MagnetItem

class MagnetClickListener(private val item: MagnetItem, private val adapter: ResultAdapter, position: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemClickListener?.onItemClick(item)
    }
}
