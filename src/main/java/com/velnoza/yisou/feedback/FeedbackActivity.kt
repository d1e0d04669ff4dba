/*
 * Shows a text box for user feedback and sends its contents through FeedbackViewModel when submit
 * is tapped. The view model's toast stream drives the screen: every non-null message is toasted,
 * and the success text also closes the activity. Backing out with typed text asks for confirmation
 * first, so the feedback is not dropped by one press.
 */
package com.velnoza.yisou.feedback

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog.ConfirmDialog
import app.ui.BaseToolbarActivity

import com.velnoza.yisou.R
import k.b.k.AppUtils

class FeedbackActivity : BaseToolbarActivity() {
    override fun getTitleRes(): Int {
        return R.string.feedback
    }

    override fun onBackPressed() {
        // The box is read at press time; only an empty box falls through to the default back
        // behaviour.
        val content: String = findViewById<EditText>(R.id.editText).text.toString()
        if (content.isNotEmpty()) {
            ConfirmDialog.newInstance(
                message = getString(
                    R.string.feedback_exit_confirm
                )
            )
                .apply {
                    // Confirming calls finish() directly; declining just closes the dialog,
                    // leaving the typed text in place.
                    listener = object : ConfirmDialog.ConfirmListener {
                        override fun onPositive() {
                            finish()
                        }

                        override fun onNegative() {
                        }
                    }
                }
                .show(supportFragmentManager, "confirm")
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // The view model comes from the provider, so it and the request it started outlive a
        // rotation.
        val viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Unsent feedback keeps the screen open with the typed text.
            viewModel.submitFeedback(findViewById<EditText>(R.id.editText).text.toString())
        }
        // The observer is bound to this activity's lifecycle, so messages posted while it is
        // stopped are delivered when it resumes.
        viewModel.getToastMessage().observe(this, Observer {
            if (it != null) {
                AppUtils.toast(it, this)
            }
            // The screen closes once the server has taken the feedback.
            if (it == getString(R.string.feedback_successful)) finish()
        })
    }
}
