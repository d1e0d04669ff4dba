/*
 * Shows search results for one cloud source taken from the fragment arguments, driving a
 * RecyclerView with a ResultAdapter and switching between list, empty, reload and progress views.
 * Search terms come from the activity-scoped SearchViewModel and start a search in this fragment's
 * own SearchResultViewModel. That model's LiveData report toasts, page and footer states, list
 * data and share URLs back through small observer classes. A share URL opens DetailActivity only
 * when a caller has first set cloudItem and the waiting flag. The view must exist before any
 * method that looks up views is called.
 */
package app.search

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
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
import com.velnoza.yisou.bean.CloudID
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.detail.DetailActivity

/**
 * 搜索结果页
 */
class SearchResultFragment : BaseFragment() {

    private lateinit var viewModel: SearchResultViewModel

    private lateinit var cloudSource: CloudSource

    var cloudItem: CloudItem? = null

    /**
     * Callers set this before a share URL is requested; the share URL observer reads it and clears
     * it.
     */
    private var waitingForDetail = false

    /**
     * Kept so dismissLoadingDialog can close it; every share URL emission dismisses it and drops
     * the reference.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Last searched term: performSearch compares against it to skip repeats, and the reload button
     * reuses it.
     */
    private var keyword: String = ""

    fun setWaitingForDetail(waiting: Boolean) {
        waitingForDetail = waiting
    }

    fun getViewModel(): SearchResultViewModel = viewModel

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showListNow() {
        showList()
    }

    fun showReload() {
        hideProgress()
        requireView().findViewById<View>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.reload).visibility = View.VISIBLE
    }

    fun showEmpty() {
        requireView().findViewById<View>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.searchEmpty).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.reload).visibility = View.GONE
        hideProgress()
    }

    private fun showLoading() {
        requireView().findViewById<View>(ViewIds.listView).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.reload).visibility = View.GONE

        val progress = requireView().findViewById<ImageView>(ViewIds.progress)
        progress.visibility = View.VISIBLE
        // The loaded animation is cached in the view's tag, so later calls restart the same
        // instance instead of loading it again.
        if (progress.tag !is Animation) {
            progress.clearAnimation()
            val animation = AnimationUtils.loadAnimation(progress.context, R.anim.loading)
            progress.startAnimation(animation)
            progress.tag = animation
        } else {
            progress.startAnimation(progress.tag as Animation)
        }
        // Marks the view as having transient state while it animates; hideProgress clears the flag
        // again.
        progress.setHasTransientState(true)
    }

    private fun resetProgress() {
        hideProgress()
    }

    private fun showList() {
        requireView().findViewById<View>(ViewIds.listView).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.searchEmpty).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.reload).visibility = View.GONE
        hideProgress()
    }

    /**
     * Shared by every non-loading state: clears transient state, cancels any running animation and
     * hides the image.
     */
    private fun hideProgress() {
        requireView().findViewById<ImageView>(ViewIds.progress).apply {
            setHasTransientState(false)
            animation?.cancel()
            visibility = View.GONE
        }
    }

    fun performSearch(keyword: String) {
        val adapter = requireView().findViewById<RecyclerView>(ViewIds.listView).adapter
        val itemCount = adapter?.itemCount ?: 0
        // Searches again only when the term changed or the list is empty; e.g. "cat" again with 10
        // rows does nothing, while "cat" with 0 rows, or "dog", clears the list and searches.
        if (this.keyword != keyword || itemCount <= 0) {
            requireView().findViewById<RecyclerView>(ViewIds.listView).let {
                (it.adapter as ResultAdapter).setItems(emptyList())
            }
            viewModel.refreshList()
            showList()
            // Stored before the request starts, so the reload button and later repeat checks use
            // the new term.
            this.keyword = keyword
            viewModel.search(cloudSource.cloudID, keyword)
        }
    }

    fun cancelSearch() {
        viewModel.resetLoaders()
    }

    /**
     * Cancels the pending request, empties the adapter and resets the loaders once the view is
     * torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.cancelRequest()
        requireView().findViewById<RecyclerView>(ViewIds.listView).let {
            (it.adapter as ResultAdapter).setItems(emptyList())
        }
        viewModel.resetLoaders()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to an UNDEFINED source, so both no argument and an
        // UNDEFINED one end in IllegalArgumentException; newInstance stores it under this key.
        cloudSource = arguments?.getParcelable("cloudSource") ?: CloudSource(CloudID.UNDEFINED, "")
        if (cloudSource.cloudID == CloudID.UNDEFINED) {
            throw IllegalArgumentException()
        }

        // Scoped to this fragment, unlike the SearchViewModel below, which is shared through the
        // activity.
        viewModel = ViewModelProviders.of(this)[SearchResultViewModel::class.java]

        viewModel.cloudListLiveData.observe(viewLifecycleOwner, ListObserver(this))

        requireView().findViewById<RecyclerView>(ViewIds.listView).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // The adapter starts without a footer, and later footer changes come from
            // stateLiveData; clicks go to CloudItemClickListener and paging retries to
            // RetryListener, both holding this fragment.
            recyclerView.adapter = ResultAdapter().apply {
                removeFooter()
                itemClickListener = CloudItemClickListener(this@SearchResultFragment)
                pagingListener = RetryListener(this@SearchResultFragment)
            }
        }

        viewModel.toastLiveData.observe(viewLifecycleOwner, TextObserver(0, this))
        // Every emission dismisses the loading dialog; details open only when waiting, cloudItem
        // is set and the URL is non-null, using a copy of the item with the new cloudUrl.
        viewModel.shareUrlLiveData.observe(viewLifecycleOwner, Observer {
            dismissLoadingDialog()
            if (waitingForDetail) {
                val item = cloudItem
                if (item != null && it != null) {
                    val detailItem = item.copy(cloudUrl = it)

                    val ac = activity
                    if (ac != null) {
                        ac.startActivity(DetailActivity.createIntent(ac, detailItem))
                    }
                }
                // Cleared even when the URL or item was null, so a later emission does not open
                // details unasked.
                setWaitingForDetail(false)
            }
        })
        // The kind argument picks the switch in StateObserver: pageState drives whole-page views,
        // while stateLiveData drives the list footer.
        viewModel.pageState.observe(viewLifecycleOwner, StateObserver(0, this))
        viewModel.stateLiveData.observe(viewLifecycleOwner, StateObserver(1, this))

        // The cast requires the host to be a BaseToolbarActivity; each new term from its shared
        // model calls performSearch.
        ViewModelProviders.of(activity as BaseToolbarActivity)[SearchViewModel::class.java]
            .searchTerm.observe(viewLifecycleOwner, TextObserver(1, this))

        // Retries with the stored term; with an unchanged term it searches only while the list is
        // empty.
        requireView().findViewById<View>(ViewIds.reload).setOnClickListener { performSearch(keyword) }

        showList()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_result_list
    }

    override fun findToolbar(): Toolbar? {
        return null
    }

    /**
     * Kind 0 shows the text as a toast; kind 1 treats it as a search term with null mapped to an
     * empty string; any other kind throws.
     */
    private class TextObserver(private val kind: Int, private val fragment: SearchResultFragment) :
        Observer<String> {

        override fun onChanged(text: String?) {
            when (kind) {
                0 -> showToast(fragment.context, text)
                1 -> fragment.performSearch(text ?: "")
                else -> throw NullPointerException()
            }
        }
    }

    private class StateObserver(private val kind: Int, private val fragment: SearchResultFragment)
        : Observer<Int?> {

        /**
         * Kind 0 maps 1, 2 and 3 to loading, hidden progress and reload; kind 1 maps 4, 5 and 6 to
         * a loading footer, no footer and a reload footer. Other values are ignored, other kinds
         * throw.
         */
        override fun onChanged(integer: Int?) {
            when (kind) {
                0 -> when (integer) {
                    1 -> fragment.showLoading()
                    2 -> fragment.resetProgress()
                    3 -> fragment.showReload()
                    else -> {
                    }
                }
                1 -> when (integer) {
                    4 -> (fragment.requireView().findViewById<RecyclerView>(ViewIds.listView)
                            .adapter as ResultAdapter).showLoadingFooter()
                    5 -> (fragment.requireView().findViewById<RecyclerView>(ViewIds.listView)
                            .adapter as ResultAdapter).removeFooter()
                    6 -> (fragment.requireView().findViewById<RecyclerView>(ViewIds.listView)
                            .adapter as ResultAdapter).showReloadFooter()
                    else -> {
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    companion object {

        /**
         * Puts the source into the arguments under the key that onViewCreated reads.
         */
        fun newInstance(cloudSource: CloudSource): SearchResultFragment {
            return SearchResultFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("cloudSource", cloudSource)
                }
            }
        }
    }
}
