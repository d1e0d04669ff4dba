/*
 * Pairs one submitted feedback text with its reply text.
 */
package com.velnoza.app.feedback

data class Feedback constructor(
    val feedback: String,   // 反馈内容

    val reply: String, // 回复内容
)
