/*
 * Hosts the main screen's home, favorite and me tabs as fragments in one container, switched
 * through a navigation listener that is given this activity. On a first launch all three are added
 * with only home visible; after recreation the fragments the manager restored are reused, and the
 * first visible one becomes current. A notice must be accepted once or the screen closes. In
 * onResume a feedback-reply dialog and an update dialog each appear at most once, driven by
 * AppRuntime values and flags on AppHolder.app.
 */
package com.velnoza.yisou.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.transaction
import app.ui.AppHolder
import app.ui.BaseToolbarActivity
import app.prefs.NoticePrefs
import app.ui.tabs.FavoriteFragment
import app.ui.tabs.HomeFragment
import app.ui.tabs.HomeResetCallback
import app.ui.tabs.MainNavigationListener
import app.ui.tabs.MeFragment
import app.core.AppRuntime
import app.core.shared.alsoShow
import app.dialog.ConfirmDialog
import app.dialog.PromptDialog
import app.dialog.UpdateDialog
import com.velnoza.yisou.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseToolbarActivity() {
    // Public lateinit fields, all assigned in onCreate before the navigation listener is attached.
    lateinit var currentFragment: Fragment
    lateinit var homeFragment: HomeFragment
    lateinit var favoriteFragment: FavoriteFragment
    lateinit var meFragment: MeFragment

    override fun getTitleRes(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A recreated screen gets its three tabs back, with their hidden states, from the
        // fragment manager.
        val restored = supportFragmentManager.fragments
        homeFragment = restored.filterIsInstance<HomeFragment>().firstOrNull() ?: HomeFragment()
        favoriteFragment = restored.filterIsInstance<FavoriteFragment>().firstOrNull() ?: FavoriteFragment()
        meFragment = restored.filterIsInstance<MeFragment>().firstOrNull() ?: MeFragment()
        // Only a fresh start adds the fragments; on recreation they already exist, and adding them
        // again would stack duplicates in the container.
        if (savedInstanceState == null) supportFragmentManager.transaction {
            add(R.id.container, homeFragment)
            add(R.id.container, favoriteFragment)
            hide(favoriteFragment)
            add(R.id.container, meFragment)
            hide(meFragment)
        }
        currentFragment = listOf(homeFragment, favoriteFragment, meFragment).first { !it.isHidden }

        // Content is laid out under the status bar, which is made transparent.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT

        navigation.setOnNavigationItemSelectedListener(MainNavigationListener(this))

        val notice = NoticePrefs()
        // The notice shows until the user confirms it, and cancelable false means back or an
        // outside tap cannot dismiss it.
        if (!notice.prefs.getBoolean("accept", false)) {
            var accepted = false
            ConfirmDialog.newInstance(
                    title = getString(R.string.notice),
                    message = getString(R.string.notice_content),
                    cancelable = false
            ).apply {
                listener = object : ConfirmDialog.ConfirmListenerAdapter() {
                    override fun onPositive() {
                        notice.prefs.edit().putBoolean("accept", true).apply()
                        accepted = true
                    }

                    override fun onNegative() {}
                }
                dismissListener = object : ConfirmDialog.OnDismissListener {
                    override fun onDismiss() {
                        // Any dismissal without onPositive having set accepted, such as the
                        // negative button, closes the activity.
                        if (!accepted) finish()
                    }
                }
            }.show(supportFragmentManager, "notice")
        }
    }

    override fun onResume() {
        super.onResume()
        if (!AppHolder.app.feedbackReplyShown()) {
            AppRuntime.feedbackReply?.let { reply ->
                AppHolder.app.setFeedbackReplyShown(true)
                if (reply.replyCount > 0) {
                    val title = getString(R.string.dialog_feedback_reply_title)
                    val message = getString(R.string.dialog_feedback_reply_message, getString(R.string.tab_me), getString(R.string.feedback))
                    PromptDialog.newInstance(title, message).alsoShow(supportFragmentManager)
                }
            }
        }
        if (!AppHolder.app.latestVersionShown()) {
            AppRuntime.latestVersion?.let { version ->
                AppHolder.app.setLatestVersionShown(true)
                // A version of 0 opens no dialog but, as above, still marks the update as shown.
                if (version.version != 0) {
                    UpdateDialog.newInstance(version)
                        .apply { callback = HomeResetCallback() }
                        .alsoShow(supportFragmentManager)
                }
            }
        }
    }
}
