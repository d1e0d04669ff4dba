/*
 * Settings-style tab built from MoreItemLayout rows: cloud and magnet search switches stored in
 * SearchPrefs, share, feedback, a hidden rating row, website, and a version row that runs an
 * update check. Each view creation builds shareApkUrl from a stored website preference and the
 * version name, and the share row reads it later. The check runs UpdateCheckCallback on
 * HttpExecutor with lambdas for update, no update and failure. An update opens an UpdateDialog
 * whose exit ends the app. A MeHandler on the main looper resets tapCount, so five quick taps on
 * the root view enable developer mode.
 */
package app.ui.tabs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.core.UpdateCheckCallback
import app.dialog.BaseFragment
import app.dialog.UpdateDialog
import app.http.HttpExecutor
import app.prefs.SearchPrefs
import app.ui.AppHolder
import app.ui.ViewIds
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.app.update.AppVersion
import com.velnoza.yisou.R
import com.velnoza.yisou.common.MoreItemLayout
import k.b.k.AppUtils

class MeFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated before any click listener that reads it can run.
     */
    private lateinit var shareApkUrl: String

    override fun getLayoutRes(): Int {
        return R.layout.fragment_me
    }

    override fun findToolbar(): Toolbar? {
        // Finds the toolbar in this fragment's view, or returns null before the view exists.
        return view?.findViewById(ViewIds.toolbar)
    }

    override fun showBackButton(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads key "website" from the "website" preferences file. A missing value yields the
        // default, and the elvis covers the nullable return type.
        val website = AppHolder.app.getSharedPreferences("website", Context.MODE_PRIVATE).getString("website", "https://www.app-site.example")
                ?: "https://www.app-site.example"
        shareApkUrl = website + "/cloud_" + AppHolder.app.versionName + "_latest.apk"
        val statusHeight = AppUtils.statusBarHeight(resources)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight)
        requireView().findViewById<View>(ViewIds.statusView).layoutParams = layoutParams

        val searchPrefs = SearchPrefs()
        requireView().findViewById<MoreItemLayout>(ViewIds.cloudSearchSwitcher).setTitle(getString(R.string.cloud_search_open))
        requireView().findViewById<MoreItemLayout>(ViewIds.cloudSearchSwitcher).setIcon(R.drawable.icon_cloud)
        // Both switches default to on when nothing is stored. Each change is saved with apply(),
        // which writes asynchronously.
        requireView().findViewById<MoreItemLayout>(ViewIds.cloudSearchSwitcher).setCheck(searchPrefs.prefs.getBoolean("cloud", true))
        requireView().findViewById<MoreItemLayout>(ViewIds.cloudSearchSwitcher).setOnItemCheckListener(object : MoreItemLayout.OnCheckListener {
            override fun onCheckChanged(checked: Boolean) {
                searchPrefs.prefs.edit().putBoolean("cloud", checked).apply()
            }
        })
        requireView().findViewById<MoreItemLayout>(ViewIds.magnetSearchSwitcher).setTitle(getString(R.string.magnet_search_open))
        requireView().findViewById<MoreItemLayout>(ViewIds.magnetSearchSwitcher).setIcon(R.drawable.icon_magnet)
        requireView().findViewById<MoreItemLayout>(ViewIds.magnetSearchSwitcher).setCheck(searchPrefs.prefs.getBoolean("magnet", true))
        requireView().findViewById<MoreItemLayout>(ViewIds.magnetSearchSwitcher).setOnItemCheckListener(object : MoreItemLayout.OnCheckListener {
            override fun onCheckChanged(checked: Boolean) {
                searchPrefs.prefs.edit().putBoolean("magnet", checked).apply()
            }
        })

        requireView().findViewById<MoreItemLayout>(ViewIds.share).setTitle(getString(R.string.share))
        requireView().findViewById<MoreItemLayout>(ViewIds.share).setIcon(R.drawable.icon_share)
        requireView().findViewById<MoreItemLayout>(ViewIds.share).setOnClickListener {
            context?.let {
                val shareTitle = getString(R.string.share)
                // The share text, app name and link are joined with two spaces between each.
                val shareContent = getString(R.string.share_text) + "  " + getString(R.string.app_name) + "  " + shareApkUrl
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                if (shareContent.isNotEmpty()) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
                }
                // If starting the chooser fails, the error is only logged.
                try {
                    it.startActivity(Intent.createChooser(shareIntent, shareTitle))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        requireView().findViewById<MoreItemLayout>(ViewIds.feedback).setTitle(getString(R.string.feedback))
        requireView().findViewById<MoreItemLayout>(ViewIds.feedback).setIcon(R.drawable.icon_feedback)
        requireView().findViewById<MoreItemLayout>(ViewIds.feedback).setOnClickListener {
            activity?.let {
                startActivity(FeedbackActivity.createIntent(it))
            }
        }
        requireView().findViewById<MoreItemLayout>(ViewIds.rating).setTitle(getString(R.string.rating))
        requireView().findViewById<MoreItemLayout>(ViewIds.rating).setIcon(R.drawable.icon_rating)
        requireView().findViewById<MoreItemLayout>(ViewIds.rating).setOnClickListener {
            activity?.let {
                try {
                    val uri = Uri.parse("market://details?id=${it.packageName}")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    it.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The rating row is fully wired but hidden.
        requireView().findViewById<MoreItemLayout>(ViewIds.rating).visibility = View.GONE
        requireView().findViewById<MoreItemLayout>(ViewIds.webSite).setTitle(getString(R.string.website))
        requireView().findViewById<MoreItemLayout>(ViewIds.webSite).setIcon(R.drawable.open_with_browser)
        requireView().findViewById<MoreItemLayout>(ViewIds.webSite).setOnClickListener {
            // Only ActivityNotFoundException is caught here, while the share and rating rows catch
            // any Exception.
            val webUrl = Uri.parse(AppHolder.app.websiteUrl)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, webUrl))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        // The title is the version string resource, then " v" and the version name.
        requireView().findViewById<MoreItemLayout>(ViewIds.version).setTitle("${getString(R.string.version)} v${AppHolder.app.versionName}")
        requireView().findViewById<MoreItemLayout>(ViewIds.version).setIcon(R.drawable.icon_version)
        requireView().findViewById<MoreItemLayout>(ViewIds.version).setOnClickListener {
            // On an available update, the dialog gets MeResetCallback, so exiting it calls
            // AppHolder.app.exitApp().
            val successAction : (AppVersion) -> Unit = {version ->
                val updateDialog = UpdateDialog.newInstance(version)
                updateDialog.callback = MeResetCallback()
                // shows the update dialog in the child fragment manager
                AppUtils.showDialog(updateDialog, childFragmentManager, null, 2)
            }
            // Runs when UpdateCheckCallback reports no newer version.
            val noUpdateAction : () -> Unit = {
                AppUtils.toast(context, R.string.app_is_the_latest_version)
            }
            // The failure code is ignored, so every failure shows the same I/O error toast.
            val failedAction : (Int) -> Unit = {
                AppUtils.toast(context, R.string.http_io_exception)
            }
            // The "checking" toast shows at once. The dialog or result toast comes later from
            // whichever lambda UpdateCheckCallback calls.
            AppUtils.toast(context, getString(R.string.update_checking))
            HttpExecutor.execute(UpdateCheckCallback(successAction, noUpdateAction, failedAction))
        }
        // five taps, each within a second of the last, turn on developer mode
        view.setOnClickListener {
            // Same five-tap logic as in HomeFragment: each tap cancels the pending reset and
            // queues a new one a second later.
            handler.removeCallbacksAndMessages(null)
            tapCount++
            if (tapCount == 5) {
                AppHolder.app.setDeveloperMode(true)
                AppUtils.toast(context, getString(R.string.developer_mode))
            } else {
                handler.sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any queued reset so none is handled after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    var tapCount: Int = 0
    /**
     * Created with the fragment rather than the view, so tapCount and the handler outlive a view
     * recreation. Only the queued messages are cleared.
     */
    private val handler = MeHandler(this, Looper.getMainLooper())


}
