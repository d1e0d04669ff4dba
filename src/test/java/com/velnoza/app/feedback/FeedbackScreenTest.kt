/*
 * Drives FeedbackActivity against the stub. Empty text is refused, and sent text closes the screen
 * and appears among the stub's kept fields. Reopening lists every kept item with its reply. Back
 * with unsent text asks through a ConfirmDialog. An unreachable host reports errors for both the
 * list load and the send, and the typed text stays. The helpers come from PayScreen.
 */
package com.velnoza.app.feedback

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.AppRuntime
import app.core.R
import app.dialog.ConfirmDialog
import app.feedback.FeedbackItemView
import com.velnoza.app.pay.PayScreen.clickForToast
import com.velnoza.app.pay.PayScreen.keptFields
import com.velnoza.app.pay.PayScreen.text
import com.velnoza.app.pay.PayScreen.waitFor
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest {

    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun feedbackIsSentListedWithItsReplyAndBackAsksFirst() {
        val first = open()
        // An empty submit only shows a toast; the screen stays open.
        assertEquals(text(R.string.velnoza_feedback_empty), clickForToast(first, R.id.submit))
        assertFalse(first.isFinishing)
        first.findViewById<EditText>(R.id.editText).setText("It may crash on start")
        assertEquals(text(R.string.velnoza_feedback_successful), clickForToast(first, R.id.submit))
        assertTrue(first.isFinishing)
        val kept = { keptFields("https://app-api.example/api/mobile/feedback", "feedback") }
        waitFor { kept().contains("It may crash on start") }

        // opened again: all the stub kept for the user (other tests' too) is listed, this one with the stub's reply
        val second = open()
        val list = second.findViewById<RecyclerView>(R.id.feedbackList)
        // Waits until the adapter holds as many rows as the stub kept for this user, a count that
        // includes other tests' feedback.
        waitFor { (list.adapter?.itemCount ?: 0) == kept().size }
        // An explicit measure and layout at 1080x1920 makes the RecyclerView create and bind child
        // rows that can be read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Each row is a FeedbackItemView; its first two children are read as the feedback text and
        // the reply.
        val rows = (0 until list.childCount).map { row -> (list.getChildAt(row) as FeedbackItemView).let { item -> (0..1).map { (item.getChildAt(it) as TextView).text.toString() } } }
        assertEquals(listOf("It may crash on start", "Fixed in the next version, thank you."), rows.find { it[0] == "It may crash on start" })

        // back with unsent text asks; confirming leaves
        second.findViewById<EditText>(R.id.editText).setText("unsent")
        second.onBackPressed()
        // The dialog appears only after the main looper runs, so the test waits for it and then
        // checks that the activity has not left.
        waitFor { second.supportFragmentManager.fragments.any { it is ConfirmDialog } }
        assertFalse(second.isFinishing)
        val dialog = second.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { second.isFinishing }
    }

    @Test
    fun unsentFeedbackIsReportedAndKept() {
        val host = AppRuntime.host
        // With a host that does not answer, both the list load on open and the submit fail. The
        // finally block puts back the shared host for later tests.
        AppRuntime.host = "https://offline.example"
        try {
            val activity = open()
            waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.velnoza_feedback_list_error) }
            activity.findViewById<EditText>(R.id.editText).setText("lost on the way")
            assertEquals(text(R.string.velnoza_feedback_send_error), clickForToast(activity, R.id.submit))
            assertFalse(activity.isFinishing)
            assertEquals("lost on the way", activity.findViewById<EditText>(R.id.editText).text.toString())
        } finally {
            AppRuntime.host = host
        }
    }
}
