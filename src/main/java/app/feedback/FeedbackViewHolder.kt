/*
 * A RecyclerView holder that keeps its row typed as FeedbackItemView.
 */
package app.feedback

import androidx.recyclerview.widget.RecyclerView

class FeedbackViewHolder(val view: FeedbackItemView) : RecyclerView.ViewHolder(view)
