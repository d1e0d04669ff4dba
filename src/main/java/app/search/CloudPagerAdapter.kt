/*
 * Builds one pager page per source in the list and picks the result fragment type from each
 * entry's class.
 */
package app.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velnoza.yisou.bean.CloudSource
import com.velnoza.yisou.bean.MagnetSource

class CloudPagerAdapter(
    fm: FragmentManager,
    private val fragment: SearchPagerFragment,
    private val list: List<Any>
) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return list.size
    }

    /**
     * CloudSource entries get SearchResultFragment; every other entry is cast to MagnetSource for
     * SearchResultFragment2, so any other type throws ClassCastException.
     */
    override fun getItem(position: Int): Fragment {
        val source = list[position]
        return if (source is CloudSource) SearchResultFragment.newInstance(source)
        else SearchResultFragment2.newInstance(source as MagnetSource)
    }
}
