/*
 * Runs the search screen. Listener and observer classes that receive this activity connect the
 * input field, source labels and history to SearchViewModel, whose LiveData drives what is shown.
 * A search starts either from a keyword extra at launch or from user input through runSearch, and
 * results live in a SearchPagerFragment added once under the tag "cloud". Selecting a source tab
 * both highlights its label and scrolls the label strip so that the label is fully visible.
 */
package com.velnoza.yisou.search

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.transaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ui.AppHolder
import app.ui.BaseToolbarActivity
import app.search.ClearClickListener
import app.search.EditorActionListener
import app.search.EmptyInputObserver
import app.search.HistoryItemClickListener
import app.search.HistoryObserver
import app.search.LabelsObserver
import app.search.LabelsVisibilityObserver
import app.search.SearchClickListener
import app.search.SearchPagerFragment
import app.search.SearchTextWatcher
import app.search.SearchViewModel
import app.core.shared.alsoShow
import app.dialog.ConfirmDialog
import app.core.shared.showKeyboard
import app.core.shared.showToast
import com.velnoza.yisou.R
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseToolbarActivity() {
    private lateinit var viewModel: SearchViewModel

    override fun getTitleRes(): Int = 0

    // This screen hands no toolbar to the base class.
    override fun findToolbar(): Toolbar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)

        editText.setOnEditorActionListener(EditorActionListener(this))
        editText.addTextChangedListener(SearchTextWatcher(this))
        search.setOnClickListener(ClearClickListener(this))

        viewModel.searchTerm.observe(this, LabelsVisibilityObserver(this))
        viewModel.searchInput.observe(this, EmptyInputObserver(this))
        viewModel.sourceNames.observe(this, LabelsObserver(this))
        // A label tap highlights the label itself and tells the view model, whose selectedTab
        // observer below highlights it again and scrolls to it.
        labelBox.onItemClickListener = object : LabelLayout.OnItemClickListener {
            override fun onItemClick(index: Int) {
                viewModel.selectTab(index)
            }
        }

        historyBox.setMax(15)
        viewModel.getHistory().observe(this, HistoryObserver(this))
        historyBox.setOnItemClickListener(HistoryItemClickListener(this))
        delete.setOnClickListener(SearchClickListener(this))

        viewModel.errorMessage.observe(this, Observer { it?.let { showToast(it, this) } })
        viewModel.selectedTab.observe(this, Observer {
            it?.let {
                labelBox.selectItem(it)
                // Scroll the selected label fully into view
                val rect = Rect()
                labelBox.getChildAt(it).getGlobalVisibleRect(rect)
                val labelLayoutRect = Rect()
                labelLayout.getGlobalVisibleRect(labelLayoutRect)
                // On overflow to the right, scroll by the hidden part plus one margin: label right
                // 1100, strip right 1080 and margin 40 give a 60 px scroll.
                if (rect.right > labelLayoutRect.right) {
                    labelLayout.smoothScrollBy(rect.right - labelLayoutRect.right + labelBox.itemMargin, 0)
                } else if (rect.right - labelBox.getChildAt(it).width < 0) {
                    labelLayout.smoothScrollBy(
                            -(labelBox.getChildAt(it).width - rect.right + labelBox.itemMargin),
                            0
                    )
                }
            }
        })
        cancel.setOnClickListener { finish() }

        val keyword = intent.getStringExtra(KEYWORD)
        if (keyword.isNullOrEmpty()) {
            // With no keyword, the field gets focus and the keyboard opens 100 ms later, posted to
            // run after onCreate returns.
            editText.postDelayed({
                editText.requestFocus()
                showKeyboard()
            }, 100)
        } else {
            // A passed keyword fills the field, puts the cursor after it and searches at once.
            editText.setText(keyword)
            editText.setSelection(keyword.length)
            runSearch()
        }

        // A recreated screen gets its pager back from the fragment manager.
        if (savedInstanceState == null) supportFragmentManager.transaction {
            add(R.id.container, SearchPagerFragment.newInstance(), "cloud")
        }
    }

    override fun onBackPressed() {
        // Back first clears typed text and closes the screen only when the field is already empty.
        if (editText.text.isNotEmpty()) {
            editText.setText("")
        } else {
            super.onBackPressed()
        }
    }

    fun showClearHistoryDialog() {
        ConfirmDialog.newInstance(message = AppHolder.app.getString(R.string.delete_history_confirm))
                .apply {
                    listener = object : ConfirmDialog.ConfirmListenerAdapter() {
                        override fun onPositive() {
                            viewModel.clearHistory()
                        }

                        override fun onNegative() {}
                    }
                }.alsoShow(supportFragmentManager)
    }

    fun runSearch() {
        viewModel.submitSearch(editText.text.toString())
    }

    companion object {
        const val KEYWORD = "search"

        fun launch(context: Context, text: String) {
            Intent(context, SearchActivity::class.java).apply {
                // An empty text adds no extra, so onCreate finds no keyword and opens the keyboard
                // instead.
                if (text.isNotEmpty()) {
                    putExtra(KEYWORD, text)
                }
            }.also {
                context.startActivity(it)
            }
        }
    }
}
