/*
 * Home tab with a search bar, a hot-search list from HomeViewModel, an announcement banner and an
 * update-check progress indicator. Taps on the search bar or a hot-search item go through
 * search(). It refuses while a cloud check runs, starts a check when no cloud or magnet sources
 * exist yet, and otherwise opens SearchActivity. A HomeHandler shares tapCount with the root
 * view's click listener to count rapid taps. Its queued messages are cleared in onDestroyView.
 */
package app.ui.tabs

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog.BaseFragment
import app.ui.AppHolder
import app.ui.ViewIds
import d.a.b.update.UpdateChecker
import com.velnoza.yisou.R
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.search.SearchActivity
import k.b.k.AppUtils

class HomeFragment : BaseFragment() {
    private lateinit var viewModel: HomeViewModel
    
    override fun getLayoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun findToolbar(): Toolbar? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        requireView().findViewById<TextView>(ViewIds.searchBar).setOnClickListener {
            // The bar passes an empty keyword, while hot-search items pass their own text.
            search("")
        }

        viewModel.getHotSearches().observe(viewLifecycleOwner, Observer {
            // A null list from the LiveData is shown as an empty box.
            val searchList = it ?: emptyList()
            requireView().findViewById<SearchItemsLayout>(ViewIds.hotSearchBox).setItemList(searchList)
        })
        requireView().findViewById<SearchItemsLayout>(ViewIds.hotSearchBox).setOnItemClickListener(object : SearchItemsLayout.OnItemClickListener {

            override fun onItemClick(position: Int, text: String) {
                search(text)
            }
        })

        // five taps, each within a second of the last, turn on developer mode
        view.setOnClickListener {
            // Cancelling the pending reset first makes each tap restart the one-second window. For
            // example, taps at 0, 0.8, 1.5, 2.2 and 3.0 s all count and reach 5. A 1.2 s gap lets
            // HomeHandler zero the counter.
            handler.removeCallbacksAndMessages(null)
            tapCount++
            if (tapCount == 5) {
                AppHolder.app.setDeveloperMode(true)
                AppUtils.toast(context, getString(R.string.developer_mode))
            } else {
                handler.sendEmptyMessageDelayed(0, 1000)
            }
        }

        AppHolder.app.announceLiveData.observe(viewLifecycleOwner, Observer { info ->
            if (info.content.isEmpty()) {
                // Visibility is set on both branches because the same view is reused for every
                // emission, so a later empty announcement hides an earlier one.
                requireView().findViewById<TextView>(ViewIds.announceView).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(ViewIds.announceView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.announceView).text = info.content
            }
        })
        
        // Status 0 (a check started) shows the progress. Every other value (the check ended)
        // dismisses it.
        UpdateChecker.checkStatus.observe(viewLifecycleOwner, Observer {
            when (it) {
                0 -> {
                    AppUtils.toast(this, R.string.check_cloud_running)
                    showProgress()
                }
                else -> {
                    dismissProgressIfNeeded()
                }
            }
        })
    }

    private fun search(keyword: String) {
        // Order matters: a running check blocks everything. Only when both source lists are empty
        // does a tap call checkCloud instead of opening the search screen.
        if (UpdateChecker.isChecking.get()) {
            AppUtils.toast(context, R.string.check_cloud_running)
        } else {
            if (AppHolder.app.sourceList.cloudSource.isEmpty() && AppHolder.app.sourceList.magnetSource.isEmpty()) {
                UpdateChecker.checkCloud()
            } else {
                // The context is null once the fragment is detached, and then nothing opens.
                context?.let {
                    SearchActivity.launch(it, keyword)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    var tapCount: Int = 0
    /**
     * Bound to the main looper, so the delayed reset runs on the same thread as the click listener
     * that changes tapCount.
     */
    private val handler = HomeHandler(this, Looper.getMainLooper())

}
