/*
 * Switches the detail screen's "favorite" item for a magnet to match a Boolean favorite state.
 * True shows the favorite_successful icon and text with MagnetFavoriteAction(0, this), and false
 * shows un_favorite with MagnetFavoriteAction(1, this). A null value leaves the item unchanged,
 * and the view is looked up again on every change.
 */
package app.webview

import app.ui.ViewIds
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.MagnetItem
import com.velnoza.yisou.detail.DetailActivity
import com.velnoza.yisou.detail.DetailItemLayout
import androidx.lifecycle.Observer

internal class MagnetFavoriteObserver(val activity:DetailActivity, val item:MagnetItem) :Observer<Boolean?>{
    override fun onChanged(favorite: Boolean?) {
        if (favorite != null) {
            if (favorite) {
                activity.findViewById<DetailItemLayout>(ViewIds.itemLayout)
                    .replaceItem("favorite", DetailItemLayout.Item(R.drawable.favorite_successful, R.string.favorite_successful, "favorite", MagnetFavoriteAction(0,this)))
            } else {
                activity.findViewById<DetailItemLayout>(ViewIds.itemLayout)
                    .replaceItem("favorite", DetailItemLayout.Item(R.drawable.un_favorite, R.string.favorite, "favorite", MagnetFavoriteAction(1,this)))
            }
        }
    }
}
