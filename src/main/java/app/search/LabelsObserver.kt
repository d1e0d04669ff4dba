/*
 * Rebuilds the label strip whenever the label list changes and selects its first label.
 */
package app.search

import androidx.lifecycle.Observer
import app.ui.ViewIds
import com.velnoza.yisou.search.LabelLayout
import com.velnoza.yisou.search.SearchActivity
import java.util.ArrayList

class LabelsObserver(private val activity: SearchActivity) : Observer<List<String>?> {
    override fun onChanged(labels: List<String>?) {
        activity.findViewById<LabelLayout>(ViewIds.labelBox).clearLabels()
        val list = ArrayList<String>()
        // A null list is treated as empty, which leaves the strip cleared with nothing selected,
        // since selectItem(0) runs only when a label exists.
        labels?.forEach { list.add(it) }
        activity.findViewById<LabelLayout>(ViewIds.labelBox).setLabelList(list)
        if (list.isNotEmpty()) {
            activity.findViewById<LabelLayout>(ViewIds.labelBox).selectItem(0)
        }
    }
}
