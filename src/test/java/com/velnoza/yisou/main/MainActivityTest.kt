/*
 * Tests the main screen's start-up dialogs and tab handling under Robolectric. MainScreen.launch
 * opens the screen with the notice answer and the shown flags set first, and MainScreen.click
 * presses dialog buttons and idles. The feedback and update prompts are triggered by state set on
 * AppRuntime and AppHolder.app, followed by a pause and a resume; the tests expect the prompt to
 * appear then. The tab tests check that switching tabs or recreating the screen keeps one fragment
 * per tab and shows only the selected one.
 */
package com.velnoza.yisou.main

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import app.core.AppRuntime
import app.dialog.ConfirmDialog
import app.dialog.PromptDialog
import app.dialog.UpdateDialog
import app.prefs.NoticePrefs
import app.search.SearchScreen.idle
import app.ui.AppHolder
import app.ui.tabs.FavoriteFragment
import app.ui.tabs.HomeFragment
import app.ui.tabs.HomeResetCallback
import app.ui.tabs.MeFragment
import app.version.AppVersionStore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velnoza.app.feedback.FeedbackActivity
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion
import com.velnoza.yisou.R
import com.velnoza.yisou.main.MainScreen.click
import com.velnoza.yisou.main.MainScreen.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Reified so that filterIsInstance can keep only the attached fragments of the requested
     * dialog type.
     */
    private inline fun <reified T : DialogFragment> MainActivity.dialogs() = supportFragmentManager.fragments.filterIsInstance<T>()

    /**
     * Pausing and resuming re-runs the resume path, so state set just before gets checked; idle
     * runs what that path posted.
     */
    private fun resume(controller: ActivityController<MainActivity>) {
        controller.pause().resume()
        idle()
    }

    @Test
    fun noticeAcceptIsRememberedAndDeclineClosesTheScreen() {
        // launch(false) stores a declined answer, so the dialog tagged notice appears on this
        // launch.
        val declined = launch(false).get()
        click(declined.supportFragmentManager.findFragmentByTag("notice") as ConfirmDialog, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(declined.isFinishing)
        assertFalse(NoticePrefs().prefs.getBoolean("accept", false))

        val accepted = launch(false).get()
        click(accepted.supportFragmentManager.findFragmentByTag("notice") as ConfirmDialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(accepted.isFinishing)
        assertTrue(NoticePrefs().prefs.getBoolean("accept", false))
        // launch(null) keeps the stored answer, which is now true, so the third launch shows no
        // ConfirmDialog.
        assertTrue(launch(null).get().dialogs<ConfirmDialog>().isEmpty())
    }

    @Test
    fun bottomNavigationSwitchesTabsKeepingEachOne() {
        val activity = launch().get()
        val tabs = listOf(activity.homeFragment, activity.favoriteFragment, activity.meFragment)
        // These views are kept to prove at the end that switching hides and shows the same
        // fragments instead of rebuilding them.
        val views = tabs.map { it.requireView() }
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        for ((index, id) in listOf(R.id.tab_favorite, R.id.tab_me, R.id.tab_home).withIndex()) {
            navigation.selectedItemId = id
            idle()
            // The selected id is one step ahead of the index: index 0 picks favorite, so shown is
            // 1; index 2 picks home, so (2 + 1) % 3 gives 0.
            val shown = (index + 1) % 3
            // Exactly the shown tab is not hidden, and every other tab is hidden.
            assertEquals(tabs.indices.map { it != shown }, tabs.map { it.isHidden })
            assertSame(tabs[shown], activity.currentFragment)
        }
        assertEquals(views, tabs.map { it.requireView() })
    }

    @Test
    fun aRecreatedScreenKeepsOneOfEachTabAndTheShownOne() {
        val controller = launch()
        controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.tab_me
        idle()
        // recreate() destroys the activity and rebuilds it from saved state, so restored tab
        // fragments must not be joined by newly added copies.
        controller.recreate()
        idle()
        val activity = controller.get()
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(listOf(1, 1, 1), listOf(fragments.count { it is HomeFragment }, fragments.count { it is FavoriteFragment }, fragments.count { it is MeFragment }))
        assertSame(activity.meFragment, activity.currentFragment)
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.tab_home
        idle()
        // After switching to home, only home is visible; the restored fragments still take part in
        // switching.
        assertEquals(listOf(false, true, true), listOf(activity.homeFragment, activity.favoriteFragment, activity.meFragment).map { it.isHidden })
    }

    @Test
    fun theNeutralButtonReachesOnlyAnAdapter() {
        val activity = launch().get()
        var neutral = 0
        val adapter = object : ConfirmDialog.ConfirmListenerAdapter() {
            override fun onPositive() {}
            // Only the adapter counts neutral presses, so the loop ends with neutral at 1.
            override fun onNeutral() { neutral++ }
        }
        val plain = object : ConfirmDialog.ConfirmListener {
            override fun onPositive() {}
            override fun onNegative() {}
        }
        for (listener in listOf(adapter, plain)) {
            // The same tag is reused for both dialogs, which works because each neutral click
            // dismisses its dialog before the next show.
            val dialog = ConfirmDialog.newInstance(message = "m", neutralText = "later").also { it.listener = listener }
            dialog.show(activity.supportFragmentManager, "neutral")
            idle()
            click(dialog, DialogInterface.BUTTON_NEUTRAL)
            // Whichever listener is set, the neutral button closes the dialog.
            assertTrue(activity.dialogs<ConfirmDialog>().isEmpty())
        }
        assertEquals(1, neutral)
    }

    @Test
    fun feedbackReplyPromptShowsOnceAndOpensFeedback() {
        val controller = launch()
        AppRuntime.feedbackReply = FeedbackReply(1)
        // The shown flag lives on AppHolder.app and must be cleared here, or the pending reply
        // gives no prompt.
        AppHolder.app.setFeedbackReplyShown(false)
        resume(controller)
        // single() fails unless exactly one prompt is showing.
        click(controller.get().dialogs<PromptDialog>().single(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        resume(controller)
        // After the prompt has been shown once, the next resume shows none.
        assertTrue(controller.get().dialogs<PromptDialog>().isEmpty())
    }

    @Test
    fun updateDialogDismissedSkipsTheUpdateAndForcedCancelExits() {
        val controller = launch()
        val store = AppVersionStore(AppRuntime.app).prefs
        store.edit().putBoolean("skip_this_update", false).commit()
        // The first offer is not forced: it stays cancelable and its neutral button records a
        // skip.
        AppRuntime.latestVersion = AppVersion(8, 3200, "3.2.0", true, false, true, "", "")
        AppHolder.app.setLatestVersionShown(false)
        resume(controller)
        val offer = controller.get().dialogs<UpdateDialog>().single()
        assertTrue(offer.callback is HomeResetCallback)
        click(offer, DialogInterface.BUTTON_NEUTRAL)
        // The neutral button on a cancelable offer stores skip_this_update as true.
        assertTrue(store.getBoolean("skip_this_update", false))
        resume(controller)
        // With the skip stored, resuming shows no update dialog.
        assertTrue(controller.get().dialogs<UpdateDialog>().isEmpty())

        // Clears the skip and the shown flag again, so the forced version gets its own dialog.
        store.edit().putBoolean("skip_this_update", false).commit()
        AppRuntime.latestVersion = AppVersion(9, 3300, "3.3.0", true, true, false, "", "")
        AppHolder.app.setLatestVersionShown(false)
        resume(controller)
        val forced = controller.get().dialogs<UpdateDialog>().single()
        // A forced offer can't be cancelled by the user.
        assertTrue(forced.callback is HomeResetCallback && !forced.isCancelable)
        var exited = false
        // The real callback ends the process; this one records the call instead.
        forced.callback = object : UpdateDialog.UpdateCallback {
            override fun onExit() { exited = true }
        }
        click(forced, DialogInterface.BUTTON_NEUTRAL)
        assertTrue(exited)
        // Exiting from a forced offer does not store a skip.
        assertFalse(store.getBoolean("skip_this_update", false))
        // Resets the shared value this test set, so later resumes find no update offer.
        AppRuntime.latestVersion = null
    }
}
