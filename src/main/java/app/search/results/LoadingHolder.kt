/*
 * Shows the footer row's loading state: a spinning image and the loading text.
 */
package app.search.results

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppHolder
import com.velnoza.yisou.R

class LoadingHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun showLoading() {
        view.findViewById<ImageView>(R.id.imageView).run {
            // The Animation is cached in the ImageView's tag, so later binds restart it without
            // loading it again.
            if (tag is Animation)
                startAnimation(tag as Animation)
            else {
                clearAnimation()
                AnimationUtils.loadAnimation(
                    view.context,
                    R.anim.loading
                ).also {
                    visibility = View.VISIBLE
                    startAnimation(it)
                    setTag(it)
                }
            }
            // Transient state keeps RecyclerView from recycling the animating view; the reload
            // footer clears it.
            setHasTransientState(true)
        }
        view.findViewById<TextView>(R.id.textView).text =
            AppHolder.app.getString(R.string.loading)
    }
}
