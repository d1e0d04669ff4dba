/*
 * Shows one pager page per search source and keeps the pager's position and visibility in step
 * with a SearchViewModel shared through the activity. Sources arrive from loadSources and go to
 * setSources, which records their ids, installs the adapter and selects the first tab. Page swipes
 * write the tab to the view model and selectedTab moves the pager, so either side can drive the
 * other.
 */
package app.search

import android.os.Bundle
import android.text.Editable
import android.util.SparseIntArray
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.dialog.BaseFragment
import app.ui.BaseToolbarActivity
import app.ui.ViewIds
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetSource

class SearchPagerFragment : BaseFragment() {

    /**
     * Maps each pager position to the source's cloudID or sourceID, with 0 for any other entry;
     * e.g. a CloudSource with cloudID 7 at position 0 stores 0 to 7.
     */
    private val sourceIds = SparseIntArray()
    lateinit var viewModel: SearchViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as BaseToolbarActivity
        // Scoped to the activity, so this fragment and the activity's other observers use the same
        // instance.
        viewModel = ViewModelProviders.of(activity).get(SearchViewModel::class.java)

        viewModel.loadSources().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setSources(it)
            }
        })

        viewModel.selectedTab.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val viewPager = requireView().findViewById<ViewPager>(ViewIds.cloudPager)
                // Skipping an unchanged position, together with selectTab ignoring equal values,
                // keeps the page listener and this observer from calling each other in a loop.
                if (viewPager.currentItem != it) {
                    requireView().findViewById<ViewPager>(ViewIds.cloudPager).currentItem = it
                }
            }
        })

        // A submitted search term shows the pager, and an empty input hides it again.
        viewModel.searchTerm.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ViewPager>(ViewIds.cloudPager).visibility = View.VISIBLE
        })

        viewModel.searchInput.observe(viewLifecycleOwner, Observer {
            if (it?.isEmpty() == true) {
                requireView().findViewById<ViewPager>(ViewIds.cloudPager).visibility = View.GONE
            }
        })
    }

    fun setSources(list: List<Any>) {
        list.forEachIndexed { index, item ->
            when (item) {
                is CloudSource -> {
                    sourceIds.put(index, item.cloudID)
                }

                is MagnetSource -> {
                    sourceIds.put(index, item.sourceID)
                }

                else -> {
                    sourceIds.put(index, 0)
                }
            }
        }
        val viewer = requireView().findViewById<ViewPager>(ViewIds.cloudPager)
        viewer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                viewModel.selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // childFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        viewer.adapter = CloudPagerAdapter(childFragmentManager, this, list)
        // Selecting tab 0 gives selectedTab its first value; with no sources no tab is selected.
        if (list.isNotEmpty()) viewModel.selectTab(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_search_pager
    }

    override fun findToolbar(): Toolbar? {
        return null
    }

    companion object Factory {
        fun newInstance(): SearchPagerFragment {
            return SearchPagerFragment()
        }
    }
}
