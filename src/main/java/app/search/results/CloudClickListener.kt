/*
 * Forwards a tap on a cloud result row to the adapter's item click listener with its CloudItem.
 */
package app.search.results

import android.view.View
import com.velnoza.yisou.bean.CloudItem

class CloudClickListener(private val item: CloudItem, private val adapter: ResultAdapter, position: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemClickListener?.onItemClick(item)
    }
}
