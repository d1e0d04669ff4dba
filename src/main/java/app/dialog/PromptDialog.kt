/*
 * Shows a cancelable alert built from the title and message that newInstance puts into its
 * arguments. The positive button opens FeedbackActivity through the fragment's startActivity, and
 * the negative button only closes the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.core.R
import com.velnoza.app.feedback.FeedbackActivity

class PromptDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, the default dialog from super is returned and the title and message
        // are not used.
        context?.let {
            val context : Context = it

            val title = arguments?.getCharSequence("title") ?: ""
            val message = arguments?.getCharSequence("message") ?: ""

            val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.velnoza_have_a_look, FeedbackListener(context, this))
                .setNegativeButton(R.string.velnoza_cancel, NoOpListener)
                .setCancelable(true)

            // Back cancels the dialog, but touches outside it are ignored.
            isCancelable = true

            return builder.create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(true)
            }
        }

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(title: CharSequence, message: CharSequence): PromptDialog =
            PromptDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence("title", title)
                    putCharSequence("message", message)
                }
            }
    }

    private class FeedbackListener(
        private val context: Context,
        private val fragment: PromptDialog
    ) : DialogInterface.OnClickListener {
        override fun onClick(which: DialogInterface, id: Int) {
            // The context captured in onCreateDialog is used only to build the intent; the
            // fragment starts it.
            fragment.startActivity(FeedbackActivity.createIntent(context))
        }
    }

    /**
     * Shared stateless listener; AlertDialog still closes itself after the click.
     */
    private object NoOpListener : DialogInterface.OnClickListener {
        override fun onClick(which: DialogInterface, id: Int) {
            // do nothing
        }
    }
}
