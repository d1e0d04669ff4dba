package app.webview

/**
 * The magnet favorite row: kind 0 removes the favorite, 1 adds it.
 */
internal class MagnetFavoriteAction(private val kind: Int, private val observer: MagnetFavoriteObserver) : () -> Unit {
    override fun invoke() {
        if (kind == 0) observer.activity.viewModel.removeMagnetFavorite(observer.item)
        else observer.activity.viewModel.addMagnetFavorite(observer.item)
    }
}
