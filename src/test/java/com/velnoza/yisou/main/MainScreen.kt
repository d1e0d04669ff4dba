package com.velnoza.yisou.main

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.http.HttpExecutor
import app.prefs.NoticePrefs
import app.search.SearchScreen.idle
import app.search.SearchScreen.waitFor
import app.ui.AppHolder
import d.a.b.update.UpdateChecker
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ThreadPoolExecutor

/** Test helpers for the main screen: launch it as the host does and wait for the start-up requests. */
object MainScreen {
    /** Waits until the cloud check and every request in the HTTP pool have ended, then runs what they posted:
     *  a post left for after the test would run in the next test's set-up, before its Application exists. */
    fun waitQuiet() {
        val pool = HttpExecutor.dispatcher.executor as ThreadPoolExecutor
        waitFor { !UpdateChecker.isChecking.get() && pool.activeCount == 0 && pool.queue.isEmpty() }
        idle()
    }

    /** The shown flags live on AppHolder.app, which outlives each test's Application: set them first.
     *  A null [accepted] keeps the stored notice answer. */
    fun launch(accepted: Boolean? = true): ActivityController<MainActivity> {
        accepted?.let { NoticePrefs().prefs.edit().putBoolean("accept", it).commit() }
        AppHolder.app.setFeedbackReplyShown(true)
        AppHolder.app.setLatestVersionShown(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitQuiet()
        return controller
    }

    fun click(dialog: DialogFragment, button: Int) {
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        idle()
    }
}
