package app.search

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CloudPagerAdapter(
    fm: FragmentManager,
    private val fragment: SearchPagerFragment,
    private val list: List<Any>
) : FragmentPagerAdapter(fm) {
    /**
     * One page for each source, in list order.
     */
    override fun getCount(): Int {
        return list.size
    }
}
