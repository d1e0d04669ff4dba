/*
 * Shows an app update notice built from an AppVersion, whose fields newInstance copies into the
 * arguments bundle. onCreateDialog stores the force flag in mForce, which the neutral button and
 * onDismiss read later. A forced update is not cancelable and its neutral button calls
 * callback.onExit, while dismissing a non-forced one records a skip flag in shared preferences. An
 * optional button opens the web link in another app.
 */
package app.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.core.AppRuntime
import app.core.R
import com.velnoza.app.update.AppVersion

/**
 * 更新对话框
 */
class UpdateDialog : DialogFragment() {

    var callback: UpdateCallback? = null
    /**
     * Set in onCreateDialog; stays false until the dialog has been built.
     */
    private var mForce = false

    interface UpdateCallback {
        /**
         * 强制更新被取消
         */
        fun onExit()
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setCallback(callback: UpdateCallback): UpdateDialog {
        this.callback = callback
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {
            val context = it

            val title = getString(R.string.velnoza_version_dialog_title)
            val message: String = arguments?.getString("message") ?: ""
            val webUrl: String = arguments?.getString("webUrl") ?: ""
            val apkUrl: String = arguments?.getString("apkUrl") ?: ""
            val force = arguments?.getBoolean("force", false) ?: false
            val cancelable = arguments?.getBoolean("cancel", true) ?: true

            mForce = force

            // 强制更新时不可取消
            val dialogCancelable = !mForce && cancelable

            val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

            // Without a web link no negative button is shown.
            if (webUrl.isNotEmpty()) {
                builder.setNegativeButton(R.string.velnoza_web_link, OpenUrlListener(context, webUrl))
            }

            val cancelString = if (force) R.string.velnoza_cancel_and_exit else R.string.velnoza_cancel

            builder.setNeutralButton(
                cancelString,
                DialogInterface.OnClickListener { _, _ ->
                    if (mForce) {
                        callback?.onExit()
                    }
                }
            )

            builder.setCancelable(dialogCancelable)
            isCancelable = dialogCancelable

            return builder.create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(dialogCancelable)
            }
        }

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal of a non-forced dialog, including a tap on the web link, sets
        // skip_this_update in the velnoza_app_version preferences.
        if (!mForce) {
            AppRuntime.app.getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("skip_this_update", true)
                .apply()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(appVersion: AppVersion): UpdateDialog =
            UpdateDialog().apply {
                arguments = Bundle().apply {
                    putString("message", appVersion.content)
                    putString("webUrl", appVersion.webUrl)
                    putString("apkUrl", appVersion.apkUrl)
                    putBoolean("force", appVersion.forceUpdate)
                    putBoolean("cancel", appVersion.cancelable)
                }
            }
    }

    private class OpenUrlListener(
        private val context: Context,
        private val url: String
    ) : DialogInterface.OnClickListener {
        override fun onClick(which: DialogInterface, id: Int) {
            try {
                val uri = Uri.parse(url)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
