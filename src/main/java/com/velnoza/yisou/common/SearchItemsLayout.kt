/*
 * Shows search strings as wrapping flexbox chips, capped at maxCount, and tags each chip with its
 * index so one shared click path can report which chip was tapped.
 */
package com.velnoza.yisou.common

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.search.results.SearchItemTextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.velnoza.yisou.R

class SearchItemsLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : FlexboxLayout(context, attributeSet, defStyle) {

    /**
     * This cap is applied by setItemList; setMax trims children already shown but never re-adds
     * ones dropped earlier.
     */
    private var maxCount = 20

    init {
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.flex_box_divider))
        flexWrap = FlexWrap.WRAP
        showDividerHorizontal = FlexboxLayout.SHOW_DIVIDER_MIDDLE
        showDividerVertical = FlexboxLayout.SHOW_DIVIDER_MIDDLE
    }

    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, text: String)
    }

    fun setItemList(list: List<String>) {
        this.removeAllViews()
        // With 25 strings and the default cap of 20, only the first 20 are shown.
        val items = if (list.size > maxCount) list.subList(0, maxCount) else list
        items.forEach { text ->
            val textView = SearchItemTextView(context)
            textView.text = text
            textView.setOnClickListener(SearchItemClickListener(text, this))
            this.addView(textView)
        }
        // Tags are set after all views are added, giving 0 to childCount - 1, which
        // SearchItemClickListener parses back with toInt.
        for (i in 0 until this.childCount) {
            this.getChildAt(i).tag = i
        }
    }

    fun setMax(max: Int) {
        // Values below 2 become 1, so setMax(0) or setMax(-3) still keeps one chip.
        val limit = if (max <= 1) 1 else max
        this.maxCount = limit
        while (this.childCount > limit) {
            this.removeViewAt(childCount - 1)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }
}
