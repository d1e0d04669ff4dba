/*
 * Holds the inflated view of one magnet result row for rebinding.
 */
package app.search.results

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MagnetItemHolder(val view: View) : RecyclerView.ViewHolder(view)
