/*
 * Shows a loading indicator as a DialogFragment, with the whole layout built in code: a
 * translucent dark bar holding a tinted spinning image and a line of text. newInstance stores
 * text, tint colour and cancelability in the arguments bundle. onCreateDialog reads cancelability,
 * onCreateView reads the text and colour, and the dialog's show listener starts the animation on
 * the image that onCreateView made. onDismiss stops the animation and then notifies the optional
 * dismissListener.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.R
import k.b.k.AppUtils
import androidx.fragment.app.DialogFragment

class LoadingDialog : DialogFragment() {

    /**
     * Assigned in onCreateView; the show listener and onDismiss both read it, so they depend on
     * the view having been built first.
     */
    private lateinit var image: ImageView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The loading string is used only when there is no arguments bundle at all; a bundle
        // without a "text" key gives an empty string instead.
        val text = arguments?.getString("text", "") ?: getString(R.string.velnoza_loading)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val dialogView = LinearLayout(context)
        dialogView.orientation = LinearLayout.HORIZONTAL
        dialogView.gravity = Gravity.CENTER
        // The alpha works out to 255 * 60 / 100 = 153, so the dark grey bar is about 60% opaque.
        dialogView.setBackgroundColor(Color.argb(255 * 60 / 100, 34, 34, 34))
        val dialogViewPadding = AppUtils.dpToPx(dialogView.resources, 10f)
        dialogView.setPadding(dialogViewPadding, dialogViewPadding, dialogViewPadding, dialogViewPadding)

        // Falls back to 0 when there is no arguments bundle.
        val color = arguments?.getInt("color", 0) ?: 0
        image = ImageView(context)
        image.setColorFilter(color)
        image.setImageResource(R.drawable.velnoza_loading)
        dialogView.addView(image)

        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.text = text
        textView.setTextColor(Color.argb(255, 244, 244, 244))
        val textViewLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textViewLayoutParams.marginStart = AppUtils.dpToPx(resources, 10F)
        dialogView.addView(textView, textViewLayoutParams)
        return dialogView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Defaults to true when there are no arguments, so the back action can dismiss the dialog.
        isCancelable = arguments?.getBoolean("cancelable", true) ?: true

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // Load the animation once and keep it in the tag for later shows
            if (image.tag !is Animation) {
                image.clearAnimation()
                val animation = AnimationUtils.loadAnimation(image.context, R.anim.velnoza_loading)
                image.visibility = View.VISIBLE
                image.startAnimation(animation)
                image.tag = animation
            } else {
                image.startAnimation(image.tag as Animation)
            }
            // Marks the image as busy with its animation; onDismiss clears the flag again.
            image.setHasTransientState(true)
        }

        // Touches outside never dismiss the dialog, even when it is cancelable.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        image.setHasTransientState(false)
        // Only the running animation is cancelled; the cached copy in the tag is kept for the next
        // show.
        image.animation?.cancel()
        dismissListener?.onDismiss()
    }

    /**
     * Kept only on this instance, not in the arguments, so it has to be set again on any new
     * instance.
     */
    var dismissListener: DismissListener? = null

    companion object Factory {
        /**
         * Builds a dialog whose arguments hold all three settings, so the values are still there
         * if the framework recreates the fragment.
         */
        fun newInstance(text: String, color: Int, cancelable: Boolean): LoadingDialog {
            val f = LoadingDialog()
            // These keys must match the ones read in onCreateView() and onCreateDialog().
            f.arguments = Bundle().apply { putString("text", text); putInt("color", color); putBoolean("cancelable", cancelable) }
            return f
        }
    }

    interface DismissListener {
        fun onDismiss()
    }
}
