/*
 * Passes a tap to the layout's current listener, with the position parsed from the view's tag and
 * the item text.
 */
package com.velnoza.yisou.common

import android.view.View

class SearchItemClickListener(private val text: String, private val layout: SearchItemsLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = v.tag.toString().toInt()
        layout.itemClickListener?.onItemClick(position, text)
    }
}
