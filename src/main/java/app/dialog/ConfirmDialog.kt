/*
 * Alert dialog fragment whose texts and cancelable flag travel in its arguments bundle, built by
 * newInstance and read back in onCreateDialog. Button clicks go through ButtonListener to the
 * listener field, which is not in the bundle. The neutral button reaches only listeners that
 * extend ConfirmListenerAdapter, and every dismissal is passed on to dismissListener.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 基本对话框
 */
class ConfirmDialog : DialogFragment() {
    /**
     * Held only in memory, not in the arguments bundle.
     */
    var listener: ConfirmListener? = null

    /**
     * Told of every dismissal.
     */
    var dismissListener: OnDismissListener? = null

    interface OnDismissListener {
        fun onDismiss()
    }

    interface ConfirmListener {
        /**
         * 确认按钮被点击
         */
        fun onPositive()

        /**
         * 取消按钮被点击
         */
        fun onNegative()
    }

    /**
     * Supplies an empty onNegative and onNeutral, so subclasses only implement onPositive.
     */
    abstract class ConfirmListenerAdapter: ConfirmListener {
        override fun onNegative() {
        }

        open fun onNeutral() {
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        dismissListener?.onDismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)

        // Missing texts fall back to empty, except the positive label, which becomes "ok"; an
        // empty negative or neutral text leaves that button out.
        val title = arguments?.getCharSequence("title") ?: ""
        val message = arguments?.getCharSequence("message") ?: ""
        val positive = arguments?.getCharSequence("positive") ?: "ok"
        val negative = arguments?.getCharSequence("negative") ?: ""
        val neutral = arguments?.getCharSequence("neutral") ?: ""
        // With a bundle present but no cancelable key, getBoolean gives false; only absent
        // arguments give true.
        val cancelable = arguments?.getBoolean("cancelable") ?: true

        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive, ButtonListener(BUTTON_POSITIVE, this))

        if (negative.isNotEmpty()) {
            builder.setNegativeButton(negative, ButtonListener(BUTTON_NEGATIVE, this))
        }

        if (neutral.isNotEmpty()) {
            builder.setNeutralButton(neutral, ButtonListener(BUTTON_NEUTRAL, this))
        }

        // Cancelable is set on the builder, the fragment and the created dialog, while touches
        // outside never cancel it.
        builder.setCancelable(cancelable)
        isCancelable = cancelable

        return builder.create().apply {
            setCanceledOnTouchOutside(false)
            setCancelable(cancelable)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class ButtonListener(
        val type: Int,
        private val dialog: ConfirmDialog
    ) : DialogInterface.OnClickListener {
        override fun onClick(which: DialogInterface, id: Int) {
            // While listener is null, positive and negative clicks do nothing.
            when (type) {
                BUTTON_POSITIVE -> {
                    dialog.listener?.let {
                        it.onPositive()
                    }
                }
                BUTTON_NEGATIVE -> {
                    dialog.listener?.let {
                        it.onNegative()
                    }
                }
                BUTTON_NEUTRAL -> {
                    // Only an adapter hears the neutral button; a plain listener has no callback for it.
                    (dialog.listener as? ConfirmListenerAdapter)?.onNeutral()
                }
            }
        }

    }

    companion object {
        /**
         * Button type tags passed to ButtonListener; they are not the DialogInterface button ids.
         */
        private const val BUTTON_POSITIVE = 0
        private const val BUTTON_NEGATIVE = 1
        private const val BUTTON_NEUTRAL = 2

        /**
         * The defaults give a negative "cancel" button and no neutral button, since an empty
         * neutral text is skipped in onCreateDialog.
         */
        fun newInstance(
            title: CharSequence = "",
            message: CharSequence = "",
            positiveText: CharSequence = "ok",
            negativeText: CharSequence = "cancel",
            neutralText: CharSequence = "",
            cancelable: Boolean = true
        ): ConfirmDialog =
            ConfirmDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence("title", title)
                    putCharSequence("message", message)
                    putCharSequence("positive", positiveText)
                    putCharSequence("negative", negativeText)
                    putCharSequence("neutral", neutralText)
                    putBoolean("cancelable", cancelable)
                }
            }
    }

}
