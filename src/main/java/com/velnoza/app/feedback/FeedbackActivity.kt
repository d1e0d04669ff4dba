/*
 * Runs the feedback screen by binding a FeedbackViewModel's loading, message and feedback list
 * streams to a progress dialog, toasts and a RecyclerView, then asking it to load past feedback.
 * The submit button passes the typed text to the view model. Back or toolbar navigation asks for
 * confirmation before discarding unsent text.
 */
package com.velnoza.app.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppRuntime
import app.core.R
import app.feedback.FeedbackAdapter
import app.feedback.FeedbackViewModel
import app.dialog.BaseActivity
import app.dialog.ConfirmDialog
import k.b.k.AppUtils

class FeedbackActivity : BaseActivity() {



    companion object {
        fun createIntent(context: Context) = Intent(context, FeedbackActivity::class.java)
    }

    override fun getToolbarColor(): Int = AppRuntime.toolbarColor

    override fun findToolbar(): Toolbar {
        return findViewById(R.id.velnozaToolbar)
    }

    override fun getTitleRes(): Int {
        return R.string.velnoza_feedback
    }

    /**
     * Routes the toolbar's navigation arrow through the same unsent-text check as the back key.
     */
    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        val editText = findViewById<EditText>(R.id.editText)

        // Only non-empty input triggers the confirmation, and with an empty field back behaves as
        // usual.
        if (editText.text.isNotEmpty()) {

            val confirmDialog = ConfirmDialog.newInstance(message = getString(R.string.velnoza_feedback_exit_confirm))
            confirmDialog.listener = object :
                ConfirmDialog.ConfirmListenerAdapter() {
                // Confirming calls finish() directly rather than onBackPressed, so the text check
                // does not run again.
                override fun onPositive() {
                    finish()
                }
            }

            AppUtils.showDialog(confirmDialog, supportFragmentManager, null, 2)

        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.velnoza_activity_feedback)

        findViewById<Button>(R.id.submit)
            .background = AppUtils.buttonBackground(this)

        // Observers are registered inside apply before loadFeedbacks is called, and each is bound
        // to this activity's lifecycle.
        val feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java).apply {

            loading.observe(this@FeedbackActivity, Observer {
                // A value of 0 shows the progress dialog, and any other value hides it.
                if (it == 0) {
                    showProgressDialog()
                } else dismissProgress()
            })

            message.observe(this@FeedbackActivity, Observer {
                AppUtils.toast(this@FeedbackActivity, it)
                // The screen closes once the server has taken the feedback.
                if (it == R.string.velnoza_feedback_successful) finish()
            })

            // Each emitted list builds a new layout manager and a new FeedbackAdapter instead of
            // updating the existing adapter.
            feedbacks.observe(this@FeedbackActivity, Observer { list ->
                findViewById<RecyclerView>(R.id.feedbackList).also {
                    it.layoutManager = LinearLayoutManager(this@FeedbackActivity).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    // reduce animation duration
                    it.itemAnimator?.apply {
                        // A zero change duration makes item change animations instant.
                        changeDuration = 0
                    }
                    it.adapter = FeedbackAdapter(list)
                }
            })

            loadFeedbacks()

        }

        // submit
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Refused or unsent feedback keeps the screen open with the typed text.
            feedbackViewModel.submitFeedback(findViewById<EditText>(R.id.editText).text.toString())
        }

    }

}
