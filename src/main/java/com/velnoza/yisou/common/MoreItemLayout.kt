/*
 * Builds one tappable row from the more_item layout, with an icon, a title and a check icon that
 * stays hidden until a check listener is attached. Attaching that listener makes each click toggle
 * the checked state. The toggle restyles the check icon, the title colour and the icon tint, and
 * only then does the listener hear the new value.
 */
package com.velnoza.yisou.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.ui.ViewIds
import com.velnoza.yisou.R
import k.b.k.AppUtils

class MoreItemLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attributeSet, defStyle) {

    interface OnCheckListener {
        fun onCheckChanged(checked: Boolean)
    }

    private var checkListener: OnCheckListener? = null
    /**
     * Starts false, but setCheck is not called during construction, so the check icon image and
     * colours keep the layout's defaults until the first setCheck.
     */
    private var checked: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.more_item, this, true)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.more_item_ripple)
        isFocusable = true
        isClickable = true

        val padding = AppUtils.dpToPx(resources, 15f)
        setPadding(0, padding, 0, padding)

        val checkIcon = findViewById<ImageView>(ViewIds.checkIcon)
        checkIcon.visibility = View.GONE
    }

    fun setCheck(checked: Boolean) {
        this.checked = checked
        findViewById<ImageView>(ViewIds.checkIcon)
            .setImageResource(if (checked) R.drawable.icon_check else R.drawable.icon_uncheck)

        findViewById<TextView>(ViewIds.title)
            .setTextColor(ContextCompat.getColor(context, if (checked) R.color.more_item_text else R.color.more_item_text_uncheck))

        findViewById<ImageView>(ViewIds.icon)
            .setColorFilter(if (!this.checked) ContextCompat.getColor(context, R.color.more_item_text_uncheck) else Color.TRANSPARENT)
    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(ViewIds.icon)
            .setImageResource(icon)
    }

    fun setOnItemCheckListener(listener: OnCheckListener) {
        this.checkListener = listener
        // The check icon appears only once a listener exists, so rows that only get
        // setOnClickListener, as DetailItemLayout builds them, keep it hidden.
        findViewById<ImageView>(ViewIds.checkIcon).visibility = View.VISIBLE
        isClickable = true
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // setCheck runs first so the listener receives the already toggled value: a row
                // that was false becomes true and onCheckChanged(true) fires.
                setCheck(!checked)
                checkListener?.onCheckChanged(checked)
            }
        })
    }

    fun setTitle(text: String) {
        findViewById<TextView>(ViewIds.title).text = text
    }
}
