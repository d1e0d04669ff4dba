/*
 * Scales its drawable uniformly so it covers the whole view, anchored at the top-left, and
 * rescales it on every size change or layout request.
 */
package com.velnoza.yisou.common

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.math.max

class CropImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : ImageView(context, attributeSet, defStyle) {
    init {
        scaleType = ScaleType.MATRIX
    }

    // Scales the drawable so that it covers the whole view
    fun applyCenterCrop() {
        // Without a drawable there is nothing to scale.
        val drawable = drawable ?: return
        // The larger ratio wins: a 300x200 view with a 100x100 drawable gives max(3, 2) = 3, so
        // 100 px of the 300x300 image overflows at the bottom.
        val scale = max(
            width * 1f / drawable.intrinsicWidth,
            height * 1f / drawable.intrinsicHeight,
        )
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        imageMatrix = matrix
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyCenterCrop()
    }

    override fun requestLayout() {
        super.requestLayout()
        applyCenterCrop()
    }
}
