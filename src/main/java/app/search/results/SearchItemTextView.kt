package app.search.results

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.velnoza.yisou.R
import k.b.k.AppUtils

class SearchItemTextView(context: Context) : AppCompatTextView(context) {
    init {
        setTextColor(ContextCompat.getColor(context, R.color.searchItemText))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The result of AppUtils.dpToPx sets the left and right padding, and the top and bottom
        // stay at 5 pixels.
        AppUtils.dpToPx(resources, 7f).apply { setPadding(this, 5, this, 5) }
        setBackgroundResource(R.drawable.search_item)
    }
}
