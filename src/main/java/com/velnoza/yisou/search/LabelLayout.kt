/*
 * Draws a horizontal row of text labels. Tapping a label colors it as selected, restores the
 * normal color of the previous selection tracked in selectedIndex, and reports the label's index
 * to onItemClickListener. SearchActivity also reads itemMargin to scroll this row.
 */
package com.velnoza.yisou.search

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.shared.dp
import com.velnoza.yisou.R

class LabelLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    val itemMargin = resources.dp(15f)
    private val normalColor = ContextCompat.getColor(context, R.color.labelTextNormal)
    private val selectedColor = ContextCompat.getColor(context, R.color.labelTextSelect)
    /**
     * -1 means nothing is selected; getChildAt returns null for it, so the first selectItem
     * recolors only the new label.
     */
    private var selectedIndex = -1
    var onItemClickListener: OnItemClickListener? = null

    init {
        // End padding equal to itemMargin gives the last label the same gap after it as the margin
        // before each label.
        setPadding(0, 0, itemMargin, resources.dp(10f))
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun addLabel(label: String) {
        TextView(context).apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.labelTextNormal))
            // Index this label will have once it is added
            val dispatchIndex = childCount
            setOnClickListener { dispatchItemClick(dispatchIndex) }
        }.also {
            addView(it, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { marginStart = itemMargin })
        }
    }

    fun setLabelList(list: List<String>) {
        list.forEach { addLabel(it) }
    }

    fun selectItem(index: Int) {
        getChildAt(selectedIndex)?.let {
            (it as TextView).setTextColor(normalColor)
        }
        // An index with no child leaves every label in the normal color, yet the index is still
        // stored.
        getChildAt(index)?.let {
            (it as TextView).setTextColor(selectedColor)
        }
        selectedIndex = index
    }

    fun clearLabels() {
        removeAllViews()
    }

    private fun dispatchItemClick(index: Int) {
        selectItem(index)
        onItemClickListener?.onItemClick(index)
    }

    interface OnItemClickListener {
        fun onItemClick(index: Int)
    }
}
