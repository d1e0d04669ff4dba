/*
 * Holds the inflated view of one cloud result row for rebinding.
 */
package app.search.results

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CloudItemHolder(val view: View) : RecyclerView.ViewHolder(view)
