/*
 * Shows the detail screen for a cloud or magnet item passed in an intent extra and builds a list
 * of action rows for it. The cloud extra is checked first, and the magnet extra is read only when
 * the cloud one is missing; with neither, the list stays empty. Both paths observe the item's
 * favourite state through a CloudViewModel, which is also passed to the web session. The view
 * model's messages appear as toasts, and its status codes show or hide a loading dialog or open
 * the home URL.
 */
package com.velnoza.yisou.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.dialog.LoadingDialog
import app.ui.BaseToolbarActivity
import app.ui.ViewIds
import app.ui.AppHolder
import app.webview.CloudViewModel
import app.webview.FavoriteObserver
import app.webview.MagnetFavoriteObserver
import app.webview.NoopAction
import app.webview.NoopActionAlt
import app.webview.SessionDismissListener
import app.webview.WebSession
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem
import k.b.k.AppUtils
import unnamed.CloudItemAction
import unnamed.CloudTransferAction
import unnamed.MagnetItemAction

class DetailActivity : BaseToolbarActivity() {
    /**
     * Obtained in onCreate before any observer is registered; internal, so module code given this
     * activity can use it.
     */
    internal lateinit var viewModel: CloudViewModel
    /**
     * Created only for cloud URLs with one of the four prefixes checked below; onDestroy resets it
     * and destroys its WebView.
     */
    internal var webController: WebSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        viewModel = ViewModelProviders.of(this).get(CloudViewModel::class.java)

        val cloudItem = intent.getParcelableExtra<CloudItem>("cloud_item")
        if (cloudItem != null) {
            val fileName = findViewById<TextView>(ViewIds.fileName)
            fileName.text = cloudItem.title

            val items = mutableListOf<DetailItemLayout.Item>()
            viewModel.observeCloudFavorite(cloudItem).observe(this, FavoriteObserver(this, cloudItem))
            // The "favorite" tag is what DetailItemLayout.replaceItem matches, so this row can be
            // swapped in place; its click is NoopAction.
            items.add(
                DetailItemLayout.Item(
                    R.drawable.un_favorite,
                    R.string.favorite,
                    "favorite",
                    clickFunc = NoopAction
                )
            )
            // Only links starting with these http or https hosts get a WebSession plus the save
            // and download rows; any other URL gets a single open row instead.
            if (cloudItem.cloudUrl.startsWith("https://pan.baidu.com") ||
                    cloudItem.cloudUrl.startsWith("http://pan.baidu.com") ||
                    cloudItem.cloudUrl.startsWith("https://yun.baidu.com") ||
                    cloudItem.cloudUrl.startsWith("http://yun.baidu.com")) {
                webController = WebSession(this, viewModel, cloudItem.cloudUrl)
                // The first argument of CloudTransferAction is 0 for the save row and 1 for the
                // download row, and both actions receive this activity.
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.save,
                        R.string.save_to_cloud,
                        clickFunc = CloudTransferAction(0, this)
                    )
                )
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.download,
                        R.string.download,
                        clickFunc = CloudTransferAction(1, this)
                    )
                )
            } else {
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.open,
                        R.string.open,
                        clickFunc = CloudItemAction(0, this, cloudItem)
                    )
                )
            }
            // Copy link, open in browser and tip off rows follow for every cloud item, using
            // CloudItemAction codes 1, 2 and 3; code 0 belongs to the open row above.
            items.add(
                DetailItemLayout.Item(
                    R.drawable.copy_link,
                    R.string.copy_link,
                    clickFunc = CloudItemAction(1, this, cloudItem)
                )
            )
            items.add(
                DetailItemLayout.Item(
                    R.drawable.open_with_browser,
                    R.string.open_with_browser,
                    clickFunc = CloudItemAction(2, this, cloudItem)
                )
            )
            items.add(
                DetailItemLayout.Item(
                    R.drawable.tip_off,
                    R.string.tipOff,
                    clickFunc = CloudItemAction(3, this, cloudItem)
                )
            )
            val itemsLayout = findViewById<DetailItemLayout>(ViewIds.itemLayout)
            itemsLayout.setItemList(items)
        } else {
            // Read only when no cloud item was passed; if this is also missing, no rows are set,
            // but the observers below are still registered.
            val magnetItem = intent.getParcelableExtra<MagnetItem>("magnet_item")
            if (magnetItem != null) {
                val fileName = findViewById<TextView>(ViewIds.fileName)
                fileName.text = magnetItem.title

                val items = mutableListOf<DetailItemLayout.Item>()
                viewModel.observeMagnetFavorite(magnetItem).observe(this, MagnetFavoriteObserver(this, magnetItem))
                // Carries the same "favorite" tag as the cloud path's row, so replaceItem can
                // match it here too.
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.un_favorite,
                        R.string.favorite,
                        "favorite",
                        clickFunc = NoopActionAlt
                    )
                )
                // MagnetItemAction codes 0 to 3 pair with the rocket, copy link, browser and tip
                // off rows, in that order.
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.rocket,
                        R.string.copy_link_and_open_thunder,
                        clickFunc = MagnetItemAction(0, this, magnetItem)
                    )
                )
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.copy_link,
                        R.string.copy_link,
                        clickFunc = MagnetItemAction(1, this, magnetItem)
                    )
                )
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.open_with_browser,
                        R.string.open_with_browser,
                        clickFunc = MagnetItemAction(2, this, magnetItem)
                    )
                )
                items.add(
                    DetailItemLayout.Item(
                        R.drawable.tip_off,
                        R.string.tipOff,
                        clickFunc = MagnetItemAction(3, this, magnetItem)
                    )
                )
                val itemsLayout = findViewById<DetailItemLayout>(ViewIds.itemLayout)
                itemsLayout.setItemList(items)
            }
        }

        // Each message pushed by the view model is shown as a toast.
        viewModel.getMessages().observe(this, object : Observer<String?> {
            override fun onChanged(message: String?) {
                // Null messages are ignored.
                message?.let {
                    AppUtils.toast(it, this@DetailActivity)
                }
            }
        })

        viewModel.getStatusCode().observe(this, object : Observer<Int?> {
            override fun onChanged(status: Int?) {
                // Status 0 shows the loading dialog, 1 dismisses it and 2 opens
                // AppHolder.getHomeUrl() in an external viewer; any other value, including null,
                // is ignored.
                if (status == 0) {
                    // progressDialog is built on first use, whichever status arrives first.
                    progressDialog.show(supportFragmentManager, "progress")
                } else if (status == 1) {
                    progressDialog.dismissDialog()
                } else if (status == 2) {
                    val url = Uri.parse(AppHolder.getHomeUrl())
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (e: ActivityNotFoundException) {
                        // If no app can handle the URL, the error is only printed and the screen
                        // stays open.
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null unless the cloud URL matched a listed prefix; reset runs before the WebView cache
        // is cleared and the WebView is destroyed.
        webController?.let {
            it.reset()
            it.webView.clearCache(true)
            it.webView.destroy()
        }
    }

    /**
     * Lazy, so the dialog and its dismiss listener are built only when a status first needs it.
     */
    private val progressDialog : LoadingDialog by lazy {
        val dialog = LoadingDialog.newInstance(getString(R.string.open_baidu_cloud), -1, true)
        dialog.dismissListener = SessionDismissListener(this)
        dialog
    }

    /**
     * Each factory sets one extra, under the key onCreate reads for that item type.
     */
    companion object IntentFactory {
        fun createIntent(context: Context, item: CloudItem) : Intent {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("cloud_item", item)
            return intent
        }

        fun createIntent(context: Context, item: MagnetItem) : Intent {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("magnet_item", item)
            return intent
        }
    }

    override fun getTitleRes(): Int {
        return R.string.detail
    }

    /**
     * Dismisses only a shown dialog; status 1 also follows attempts that never showed it.
     */
    private fun LoadingDialog.dismissDialog() {
        if (this.fragmentManager != null) dismissAllowingStateLoss()
    }
}
