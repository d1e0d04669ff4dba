/*
 * Tests the search screen: submitting keywords by the keyboard action or the search button,
 * refusing empty, forbidden and over-long text, the history box, the label and pager pair, and
 * back handling. Saving history and searching finish after the click, so checks poll with waitFor
 * on the view model's searchTerm and on the history box instead of asserting right away.
 */
package com.velnoza.yisou.search

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.data.dao.SearchRepository
import app.search.SearchPagerFragment
import app.search.SearchScreen.app
import app.search.SearchScreen.idle
import app.search.SearchScreen.labels
import app.search.SearchScreen.open
import app.search.SearchScreen.viewModel
import app.search.SearchScreen.waitFor
import com.velnoza.yisou.common.SearchItemsLayout
import com.velnoza.yisou.R
import com.velnoza.yisou.main.MainScreen.waitQuiet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * Every child of the history box is cast to TextView, so any other child type fails the test
     * here.
     */
    private fun history(activity: SearchActivity) = activity.findViewById<SearchItemsLayout>(R.id.historyBox)
        .let { box -> (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() } }

    private fun type(activity: SearchActivity, text: String) = activity.findViewById<EditText>(R.id.editText).setText(text)

    @After
    fun endWithTheRequestsDone() = waitQuiet()

    @Test
    fun searchKeySavesKeywordAndShowsOneLabelAndPagePerSource() {
        val activity = open()
        type(activity, "Kotlin")
        // Calling onEditorAction with IME_ACTION_SEARCH stands for pressing the keyboard's search
        // key.
        activity.findViewById<EditText>(R.id.editText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits for both the search term and the newest history entry, since they arrive
        // separately.
        waitFor { viewModel(activity).searchTerm.value == "Kotlin" && history(activity).firstOrNull() == "Kotlin" }
        assertEquals(listOf("PanSou", "Rufengso", "Magnet"), labels(activity).map { it.text.toString() })
        // One label and one page per source, three in all, in the same order.
        assertEquals(3, activity.findViewById<ViewPager>(R.id.cloudPager).adapter!!.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cloudPager).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.labelLayout).visibility)
        // While results are shown, the history section is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.historyLayout).visibility)
    }

    @Test
    fun emptyForbiddenAndTooLongKeywordsAreRefusedWithTheirMessage() {
        val activity = open()
        // The forbidden word list must be loaded first, or "forbidden" would not be refused.
        waitFor { viewModel(activity).forbiddenWords.value != null }
        // Thirty-three characters are too long, while the thirty-two below pass, which puts the
        // limit at 32.
        for ((text, message) in listOf("" to R.string.content_is_empty, "forbidden" to R.string.forbidden_text,
                "k".repeat(33) to R.string.search_too_long)) {
            // Each round starts with no recorded toasts, so showedToast sees only that round's
            // message.
            ShadowToast.reset()
            type(activity, text)
            activity.findViewById<View>(R.id.search).performClick()
            idle()
            assertTrue(ShadowToast.showedToast(app.getString(message)))
        }
        // None of the refused texts set a search term.
        assertNull(viewModel(activity).searchTerm.value)
        type(activity, "k".repeat(32))
        activity.findViewById<View>(R.id.search).performClick()
        waitFor { viewModel(activity).searchTerm.value == "k".repeat(32) }
    }

    @Test
    fun historyIsNewestFirstAtMost15ATapSearchesAndDeleteAsksBeforeClearingAndReturnsWithNewHistory() {
        // Saves h1 through h16 one after another on a background thread, leaving h16 the newest;
        // join waits for all 16 saves.
        thread { (1..16).forEach { SearchRepository.saveSearchHistory("h$it"); Thread.sleep(3) } }.join()
        val activity = open()
        waitFor { history(activity).size == 15 && history(activity)[0] == "h16" }
        // Only 15 entries are kept: h16 is first and h2 is last, so h1 is dropped.
        assertEquals("h2", history(activity)[14])

        // Child 1 is h15; tapping it searches that keyword, fills the input and moves the entry to
        // the front.
        activity.findViewById<SearchItemsLayout>(R.id.historyBox).getChildAt(1).performClick()
        waitFor { viewModel(activity).searchTerm.value == "h15" && history(activity)[0] == "h15" }
        assertEquals("h15", activity.findViewById<EditText>(R.id.editText).text.toString())

        activity.findViewById<View>(R.id.delete).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Opening the confirm dialog does not clear anything before the positive button is
        // pressed.
        assertEquals(15, history(activity).size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { history(activity).isEmpty() }
        // With no history left, the delete button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.delete).visibility)
        // searching again on the fresh history brings the delete button back
        type(activity, "linux")
        activity.findViewById<View>(R.id.search).performClick()
        waitFor { history(activity) == listOf("linux") }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.delete).visibility)
    }

    @Test
    fun aRecreatedScreenKeepsOnePager() {
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        controller.recreate()
        idle()
        // After recreation, exactly one pager fragment is attached.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is SearchPagerFragment })
    }

    @Test
    fun labelsAndPagesStayInStepAndBackClearsTheInputBeforeLeaving() {
        // open("Jazz") opens the screen with a search already made, so labels and pages exist.
        val activity = open("Jazz")
        val pager = activity.findViewById<ViewPager>(R.id.cloudPager)
        val selected = ContextCompat.getColor(app, R.color.labelTextSelect)
        labels(activity)[2].performClick()
        idle()
        // Clicking label 2 moves the pager to page 2.
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        idle()
        assertEquals(selected, labels(activity)[1].currentTextColor)
        // Setting the pager to page 1 colours label 1 as selected and takes that colour off label
        // 2.
        assertFalse(selected == labels(activity)[2].currentTextColor)

        activity.onBackPressed()
        // The first back press only empties the input and keeps the screen; the second one
        // finishes it.
        assertEquals("", activity.findViewById<EditText>(R.id.editText).text.toString())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
