/*
 * Sends a tap on the reload footer to the adapter's paging listener.
 */
package app.search.results

import android.view.View

class ReloadClickListener(private val adapter: ResultAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.pagingListener?.onReload()
    }
}
