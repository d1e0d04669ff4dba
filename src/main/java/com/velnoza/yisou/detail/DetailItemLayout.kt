/*
 * Stacks MoreItemLayout rows vertically from Item descriptions and puts a 1 dp divider view
 * between consecutive rows. Each row runs its Item's click function when tapped. A non-empty tag
 * lets replaceItem swap that row for a new one in place.
 */
package com.velnoza.yisou.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.velnoza.yisou.R
import com.velnoza.yisou.common.MoreItemLayout
import k.b.k.AppUtils

class DetailItemLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attributeSet, defStyle, defStyleRes) {

    private var dividerHeight = 0
    private var dividerColor = 0

    init {
        orientation = VERTICAL
        dividerHeight = AppUtils.dpToPx(resources, 1f)
        dividerColor = ContextCompat.getColor(context, R.color.more_item_divider)
    }

    /**
     * Children include dividers, so i counts every view; the new row goes back at the same index
     * and keeps its divider neighbours. Every child with a matching tag is replaced.
     */
    fun replaceItem(tag: String, item: Item) {
        for (i in 0 until this.childCount) {
            if (this.getChildAt(i).tag == tag) {
                this.removeViewAt(i)
                this.addView(createItemView(item), i)
            }
        }
    }

    fun setItemList(itemList: List<Item>) {
        this.removeAllViews()
        // Three items give the children row, divider, row, divider, row; an empty list leaves
        // maxIndex at -1 and adds nothing.
        val maxIndex = itemList.size - 1
        itemList.forEachIndexed { index, item ->
            this.addView(createItemView(item))
            if (index != maxIndex) {
                val divider = View(context)
                divider.setBackgroundColor(dividerColor)
                this.addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight))
            }
        }
    }

    fun createItemView(item: Item) : View {
        val itemView = MoreItemLayout(context)
        itemView.setIcon(item.iconID)
        itemView.setTitle(resources.getString(item.titleID))
        itemView.setOnClickListener(DetailItemClickListener(item))
        // Empty tags are skipped, so untagged rows keep a null tag and never match replaceItem.
        if (item.tag.isNotEmpty()) {
            itemView.tag = item.tag
        }
        itemView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        return itemView
    }

    data class Item(@DrawableRes val iconID: Int, @StringRes val titleID: Int, val tag: String = "", val clickFunc: () -> Unit)
}
