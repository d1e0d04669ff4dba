/*
 * Builds one feedback row in code: a light grey vertical layout with a ripple, the feedback text,
 * the reply below it, and a divider line. All children are created once in init. set only swaps
 * the two texts, so a RecyclerView can reuse the same row for any item.
 */
package app.feedback

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velnoza.app.feedback.Feedback
import k.b.k.AppUtils
import androidx.core.graphics.ColorUtils

class FeedbackItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val feedbackView: TextView
    private val replyView: TextView

    init {
        orientation = VERTICAL
        val itemViewPadding = AppUtils.dpToPx(resources, 15F)
        // Only horizontal padding is set; vertical spacing comes from the children's top margins.
        setPadding(itemViewPadding, 0, itemViewPadding, 0)
        isClickable = true
        isFocusable = true
        val bgColor = Color.argb(255, 244, 244, 244)
        // The ripple is the background blended 25% toward black: each channel becomes 244 * 0.75 =
        // 183.
        val rippleColor = ColorStateList.valueOf(ColorUtils.blendARGB(bgColor, Color.BLACK, 0.25F))
        // The ColorDrawable is the resting background the ripple is drawn over.
        background = RippleDrawable(rippleColor, ColorDrawable(bgColor), null)

        feedbackView = TextView(context)
        feedbackView.setTextColor(Color.argb(255, 102, 102, 102))
        feedbackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
        addView(feedbackView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(0, AppUtils.dpToPx(resources, 10f), 0, 0) })

        replyView = TextView(context)
        replyView.setTextColor(Color.argb(255, 85, 85, 85))
        replyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        addView(replyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(0, AppUtils.dpToPx(resources, 5f), 0, 0) })

        val hrView = View(context)
        hrView.setBackgroundColor(Color.argb(255, 170, 170, 170))
        // The divider is 1dp tall with a 10dp gap above it. It is added last, so it closes each
        // row.
        addView(hrView, LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(resources, 1F)).apply { setMargins(0, AppUtils.dpToPx(resources, 10f), 0, 0) })
    }

    /**
     * Both texts are replaced on every call, so nothing from a previously bound item is left
     * behind.
     */
    fun set(feedback: Feedback) {
        feedbackView.text = feedback.feedback
        replyView.text = feedback.reply
    }
}
