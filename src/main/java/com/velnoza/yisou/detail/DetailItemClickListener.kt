/*
 * Runs an item's click function when its row is tapped.
 */
package com.velnoza.yisou.detail

import android.view.View

class DetailItemClickListener(private val item: DetailItemLayout.Item) : View.OnClickListener {
    override fun onClick(v: View) {
        item.clickFunc.invoke()
    }
}
