/*
 * Carries only a count of feedback replies.
 */
package com.velnoza.app.feedback

data class FeedbackReply (
    val replyCount: Int,
)
