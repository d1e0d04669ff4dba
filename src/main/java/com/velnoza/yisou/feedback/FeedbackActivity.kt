package com.velnoza.yisou.feedback

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import core.app.base.BaseActivity
import core.app.base.dialog.ConfirmDialog

import com.velnoza.yisou.R

import support.arch.core.Observer
import support.arch.core.Utils

class FeedbackActivity : BaseActivity() {
    override fun getTitleText(): String {
        return getString(R.string.feedback)
    }

    override fun showBackButton(): Boolean {
        return true
    }

    /**
     * With unsent text, back asks for confirmation. Confirming finishes the activity and
     * cancelling keeps it. Empty text leaves at once.
     */
    override fun onBackPressed() {
        val content: String = findViewById<EditText>(R.id.editText).text.toString()
        if (content.isNotEmpty()) {
            ConfirmDialog.newInstance(
                message = getString(
                    R.string.feedback_exit_confirm
                )
            )
                .apply {
                    callback = object : ConfirmDialog.Callback {
                        override fun onConfirm() {
                            finish()
                        }

                        override fun onCancel() {
                        }
                    }
                }
                .show(supportFragmentManager, "confirm")
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val viewModel = Utils.of(this).get(FeedbackViewModel::class.java)
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Finishes only when the view model accepts the text, that is, when it is non-empty.
            if (viewModel.submitFeedback(findViewById<EditText>(R.id.editText).text.toString())) {
                finish()
            }
        }
        viewModel.getToastMessage().observe(this, Observer {
            // Null messages are skipped so no empty toast is shown.
            if (it != null) {
                Utils.showToast(it, this)
            }
        })
    }
}
