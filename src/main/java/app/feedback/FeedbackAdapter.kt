/*
 * Shows a fixed list of Feedback items in a RecyclerView. Each row is a FeedbackItemView built in
 * code, and every bind refills that row through set with the item at that position.
 */
package app.feedback

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.app.feedback.Feedback

class FeedbackAdapter(private val list: List<Feedback>) : RecyclerView.Adapter<FeedbackViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        holder.view.set(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        return FeedbackViewHolder(FeedbackItemView(parent.context))
    }
}
