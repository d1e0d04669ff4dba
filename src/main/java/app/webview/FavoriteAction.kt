package app.webview

/**
 * The cloud favorite row: kind 0 removes the favorite, 1 adds it.
 */
internal class FavoriteAction(private val kind: Int, private val observer: FavoriteObserver) : () -> Unit {
    override fun invoke() {
        if (kind == 0) observer.activity.viewModel.removeCloudFavorite(observer.item)
        else observer.activity.viewModel.addCloudFavorite(observer.item)
    }
}
