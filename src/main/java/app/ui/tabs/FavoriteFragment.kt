/*
 * Shows the favorites in a vertical list. On view creation it sizes a status-bar spacer and
 * attaches a ResultAdapter with no footer and no paging. Taps on CloudItem or MagnetItem entries
 * open DetailActivity. A FavoriteViewModel supplies the favorites as LiveData, observed with the
 * view's lifecycle, and each emission is pushed into that adapter.
 */
package app.ui.tabs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BaseFragment
import app.search.results.ResultAdapter
import app.ui.ViewIds
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.detail.DetailActivity
import k.b.k.AppUtils

class FavoriteFragment : BaseFragment() {
    private lateinit var viewModel: FavoriteViewModel
    override fun getLayoutRes(): Int {
        return R.layout.fragment_favorite
    }

    override fun findToolbar(): Toolbar? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spacer gets the status bar's height and fills the parent's width, so the list starts
        // below the status bar.
        val statusHeight = AppUtils.statusBarHeight(resources)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight)
        requireView().findViewById<View>(ViewIds.statusView).layoutParams = layoutParams
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(ViewIds.listView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.listView).adapter = ResultAdapter().apply {
            // With the footer removed and paging callbacks going to EmptyItemListener, reload and
            // load-more requests do nothing for this list.
            removeFooter()
            itemClickListener = object : ResultAdapter.ItemClickListener {
                override fun onItemClick(item: Any) {
                    // A tap after the fragment has lost its activity is ignored, and items that
                    // are neither CloudItem nor MagnetItem open nothing.
                    activity?.let { activity ->
                        when(item) {
                            is CloudItem -> {
                                DetailActivity.run {
                                    startActivity(createIntent(activity, item))
                                }
                            }
                            is MagnetItem -> {
                                DetailActivity.run {
                                    startActivity(createIntent(activity, item))
                                }
                            }
                        }
                    }
                }
            }
            pagingListener = EmptyItemListener()
        }
        // Scoped to this fragment, so the same ViewModel and its LiveData survive a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(FavoriteViewModel::class.java)
        // The cast relies on the ResultAdapter set above. Each emission replaces the whole list.
        viewModel.getFavorites().observe(viewLifecycleOwner, Observer { favorites ->
            (requireView().findViewById<RecyclerView>(ViewIds.listView).adapter as ResultAdapter).setItems(favorites)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
