/*
 * Shows one source's search results in a RecyclerView and reacts to the state a MagnetViewModel
 * publishes. onViewCreated reads the source argument, wires the adapter's click and paging
 * listeners, and subscribes to toasts, magnet links, page loading state and footer state. Searches
 * start from the activity-scoped SearchViewModel's term or from the reload button. Each loading,
 * empty, error and list state sets visibility on the same list, empty and reload views and stops
 * the progress animation where needed. Opening a detail screen needs setPendingOpen(true) and
 * magnetItem to be set before the magnet link arrives.
 */
package app.search

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BaseFragment
import app.dialog.LoadingDialog
import app.search.results.ResultAdapter
import app.ui.BaseToolbarActivity
import app.ui.ViewIds
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.bean.MagnetSource
import com.velnoza.yisou.bean.SourceID
import com.velnoza.yisou.detail.DetailActivity

class SearchResultFragment2 : BaseFragment() {

    lateinit var viewModel: MagnetViewModel
    private lateinit var source: MagnetSource
    private var keyword: String = ""
    private var pendingOpen = false
    var magnetItem: MagnetItem? = null
    var loadingDialog: LoadingDialog? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_result_list
    }

    override fun findToolbar(): Toolbar? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an UNDEFINED source, so the check below also rejects
        // fragments not built through newInstance.
        source = arguments?.getParcelable<MagnetSource>("source") ?: MagnetSource(SourceID.UNDEFINED, "")
        if (source.sourceID == SourceID.UNDEFINED) {
            throw IllegalArgumentException()
        }
        // Scoped to this fragment, so each source tab gets its own view model and result list.
        viewModel = ViewModelProviders.of(this).get(MagnetViewModel::class.java)
        viewModel.magnetItems.observe(viewLifecycleOwner, MagnetListObserver(this))
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.listView)
        recyclerView.layoutManager = layoutManager
        val resultAdapter = ResultAdapter()
        // No footer at first; the statusState observer adds the loading or reload footer later.
        resultAdapter.removeFooter()
        resultAdapter.itemClickListener = MagnetSelectListener(this)
        resultAdapter.pagingListener = PagingListener(this)
        recyclerView.adapter = resultAdapter
        viewModel.toastMessages.observe(viewLifecycleOwner, Observer {
            showToast(context, it)
        })
        // Every link event closes the loading dialog, but a detail screen opens only while
        // pendingOpen is set and both the stored item and the link are non-null.
        viewModel.magnetLink.observe(viewLifecycleOwner, Observer {
            dismissLoading()
            if (pendingOpen) {
                val item = magnetItem
                if (item != null && it != null) {
                    // The detail screen gets a copy of the item with the resolved magnet link, so
                    // the stored item is left unchanged.
                    val newItem = item.copy(magnet = it)
                    activity?.let { act ->
                        EntryCounter.incrementEntryCount()
                        act.startActivity(DetailActivity.createIntent(act, newItem))
                    }
                }
                // Cleared even when no screen opened, so a later link event does not open one by
                // itself.
                setPendingOpen(false)
            }
        })
        // 1: loading, 2: loaded, 3: error
        viewModel.loadingState.observe(viewLifecycleOwner, Observer {
            when (it) {
                1 -> {
                    showLoading()
                }
                2 -> {
                    hideLoading()
                }
                3 -> {
                    showError()
                }
            }
        })
        // 4: loading more, 5: more loaded, 6: loading more failed
        viewModel.statusState.observe(viewLifecycleOwner, Observer {
            when (it) {
                4 -> {
                    (requireView().findViewById<RecyclerView>(ViewIds.listView).adapter as ResultAdapter).showLoadingFooter()
                }
                5 -> {
                    (requireView().findViewById<RecyclerView>(ViewIds.listView).adapter as ResultAdapter).removeFooter()
                }
                6 -> {
                    (requireView().findViewById<RecyclerView>(ViewIds.listView).adapter as ResultAdapter).showReloadFooter()
                }
            }
        })

        // Shared with the host activity, which must be a BaseToolbarActivity or this cast throws;
        // a null term searches for the empty string.
        val searchViewModel = ViewModelProviders.of(activity as BaseToolbarActivity).get(SearchViewModel::class.java)
        searchViewModel.searchTerm.observe(viewLifecycleOwner, Observer {
            search(it ?: "")
        })
        // Retries with the last keyword. search() skips this only when that keyword is unchanged
        // and the list is non-empty, which is not the case in the error state.
        requireView().findViewById<LinearLayout>(ViewIds.reload).setOnClickListener {
            search(keyword)
        }
        // Starts in the list state with no progress indicator until the view model reports
        // loading.
        showList()
    }

    fun showList() {
        requireView().findViewById<RecyclerView>(ViewIds.listView).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reload).visibility = View.GONE
        hideProgress()
    }

    private fun hideProgress() {
        val progress = requireView().findViewById<ImageView>(ViewIds.progress)
        // Clears the transient state that showLoading set, so the view can be recycled or reused
        // normally again.
        progress.setHasTransientState(false)
        progress.animation?.cancel()
        progress.visibility = View.GONE
    }

    private fun showError() {
        hideProgress()
        requireView().findViewById<RecyclerView>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reload).visibility = View.VISIBLE
    }

    fun showEmpty() {
        requireView().findViewById<RecyclerView>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.searchEmpty).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.reload).visibility = View.GONE
        hideProgress()
    }

    private fun showLoading() {
        requireView().findViewById<RecyclerView>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.reload).visibility = View.GONE
        val progress = requireView().findViewById<ImageView>(ViewIds.progress)
        progress.visibility = View.VISIBLE
        // The loaded animation is cached in the view's tag, so later loading phases restart the
        // same Animation instead of loading it again.
        if (progress.tag !is Animation) {
            progress.clearAnimation()
            val an = AnimationUtils.loadAnimation(progress.context, R.anim.loading)
            progress.startAnimation(an)
            progress.tag = an
        } else {
            progress.startAnimation(progress.tag as Animation)
        }
        // Marks the view as busy with an animation while the progress indicator spins.
        progress.setHasTransientState(true)
    }

    private fun hideLoading() {
        hideProgress()
    }

    /**
     * Dismissed with state loss allowed, so it does not fail if the fragment state was already
     * saved.
     */
    private fun dismissLoading() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    private fun refresh() {
        viewModel.reset()
    }

    fun setPendingOpen(value: Boolean) {
        pendingOpen = value
    }

    /**
     * Skips the request when the keyword is unchanged and the adapter already holds items.
     * Example: repeating "abc" over 20 shown rows does nothing, but "abc" over an empty list
     * searches again.
     */
    private fun search(keyword: String) {
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.listView)
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (this.keyword == keyword && itemCount > 0) {
            return
        }
        (recyclerView.adapter as ResultAdapter).setItems(emptyList())
        viewModel.refresh()
        showList()
        this.keyword = keyword
        // The keyword is stored before the request, so the reload button retries this search.
        viewModel.search(this.source.sourceID, keyword)
    }

    companion object {
        /**
         * Puts the source in the arguments under "source", which onViewCreated reads back; a
         * fragment without it throws there.
         */
        fun newInstance(source: MagnetSource): SearchResultFragment2 {
            val fragment = SearchResultFragment2()
            val args = Bundle()
            args.putParcelable("source", source)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending request is cancelled first, then the adapter and view model are emptied, so
        // a restored view starts with no stale results.
        viewModel.cancelLoading()
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.listView)
        (recyclerView.adapter as ResultAdapter).setItems(emptyList())
        viewModel.reset()
    }

}
