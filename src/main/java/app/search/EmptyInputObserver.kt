/*
 * Watches the search input and, once the text becomes empty, switches the screen back to the
 * history view with the input focused and the keyboard shown.
 */
package app.search

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.core.shared.showKeyboard
import app.ui.ViewIds
import com.velnoza.yisou.search.SearchActivity

class EmptyInputObserver(private val activity: SearchActivity) : Observer<Editable?> {
    override fun onChanged(editable: Editable?) {
        // A null value and non-empty text leave every view untouched.
        editable?.let {
            if (it.isEmpty()) {
                // History is shown and the label strip hidden, the reverse of what
                // LabelsVisibilityObserver does.
                activity.findViewById<LinearLayout>(ViewIds.historyLayout).visibility = View.VISIBLE
                activity.findViewById<HorizontalScrollView>(ViewIds.labelLayout).visibility =
                    View.GONE

                activity.findViewById<EditText>(ViewIds.editText).requestFocus()
                activity.showKeyboard()
            }
        }
    }
}
