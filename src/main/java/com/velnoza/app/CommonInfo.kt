/*
 * Groups a feedback reply count, an announcement and an app version record into one immutable
 * value.
 */
package com.velnoza.app

import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion

data class CommonInfo(

    val feedbackReply: FeedbackReply,

    val announce: Announce,  // 广播

    val appVersion: AppVersion,   // app更新

)
