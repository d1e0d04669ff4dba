/*
 * Backs the detail screen's actions: favoriting cloud and magnet items through
 * AppRepository.favorites, copying to the clipboard, opening links, and reporting links. Results
 * reach the screen through two streams. toastMessage carries user-visible text, and openState
 * carries 0 or 1 as set by the open methods. Favorite state for the screen is read from the
 * repository's own LiveData rather than from the local flags.
 */
package com.velnoza.yisou.detail

import android.arch.lifecycle.LiveData
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import core.app.base.App
import core.app.base.network.RequestHelper
import core.app.base.repository.AppRepository

import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem

import support.arch.core.MutableLiveData
import support.arch.core.Utils
import support.arch.core.ViewModel

class DetailViewModel : ViewModel() {
    /**
     * Written here only: true after an add, false after a remove.
     */
    private val cloudFavorited = MutableLiveData<Boolean>()
    private val magnetFavorited = MutableLiveData<Boolean>()
    private val toastMessage = MutableLiveData<String>()
    /**
     * 0 after an open check passes; 1 after any markOpenFailed variant or after every
     * openUriInBaidu attempt.
     */
    private val openState = MutableLiveData<Int>()

    private val baiduPackage = "com.baidu.netdisk"
    private val thunderPackage = "com.xunlei.downloadprovider"

    fun addCloudFavorite(item: CloudItem) {
        AppRepository.favorites.add(item)
        cloudFavorited.value = true
        toastMessage.value = App.instance.getString(R.string.toast_favorite_successful)
    }

    fun addMagnetFavorite(item: MagnetItem) {
        AppRepository.favorites.add(item)
        magnetFavorited.value = true
        toastMessage.value = App.instance.getString(R.string.toast_favorite_successful)
    }

    fun getCloudFavoriteState(item: CloudItem): LiveData<Boolean> {
        return AppRepository.favorites.isFavorited(item)
    }

    fun getMagnetFavoriteState(item: MagnetItem): LiveData<Boolean> {
        return AppRepository.favorites.isFavorited(item)
    }

    fun removeCloudFavorite(item: CloudItem) {
        AppRepository.favorites.remove(item)
        cloudFavorited.value = false
        toastMessage.value = App.instance.getString(R.string.toast__remove_favorite_successful)
    }

    fun removeMagnetFavorite(item: MagnetItem) {
        AppRepository.favorites.remove(item)
        magnetFavorited.value = false
        toastMessage.value = App.instance.getString(R.string.toast__remove_favorite_successful)
    }

    /**
     * Starts no activity itself. It returns true and sets openState to 0 only when url matches
     * isBaiduLink and the baiduPackage app is installed. A non-matching link toasts open_fail, and
     * a missing app toasts baidu_not_istalled; both of these return false.
     */
    fun openBaiduLink(url: String): Boolean {
        if(!isBaiduLink(url)){
            toastMessage.value = App.instance.getString(R.string.open_fail)
            return false
        }
        var result = false
        if (Utils.isPackageInstalled(baiduPackage)) {
            result = true
            openState.value = 0
        } else {
            toastMessage.value = App.instance.getString(R.string.baidu_not_istalled)
        }
        return result
    }
    /**
     * Same checks, state changes and results as openBaiduLink.
     */
    fun tryOpenBaiduLink(url: String): Boolean {
        if(!isBaiduLink(url)){
            toastMessage.value = App.instance.getString(R.string.open_fail)
            return false
        }
        var result = false
        if (Utils.isPackageInstalled(baiduPackage)) {
            result = true
            openState.value = 0
        } else {
            toastMessage.value = App.instance.getString(R.string.baidu_not_istalled)
        }
        return result
    }
    /**
     * Sets openState to 1 and toasts open_fail; markOpenFailedOnce and markOpenFailedAgain do
     * exactly the same.
     */
    fun markOpenFailed() {
        openState.value = 1
        toastMessage.value = App.instance.getString(R.string.open_fail)
    }

    fun markOpenFailedOnce() {
        openState.value = 1
        toastMessage.value = App.instance.getString(R.string.open_fail)
    }

    fun markOpenFailedAgain() {
        openState.value = 1
        toastMessage.value = App.instance.getString(R.string.open_fail)
    }

    fun getToastMessage(): LiveData<String> {
        return toastMessage
    }

    fun getOpenState(): LiveData<Int> {
        return openState
    }

    fun copyToClipboard(title: String, text: String) {
        // The title is cut to 7 characters for the clip label: "ABCDEFGHIJ" becomes "ABCDEFG...",
        // giving app_name + "-ABCDEFG...". A 7-character title is kept whole, and an empty title
        // leaves the label as app_name alone.
        val tipWithoutSDate = if (title.length > 7) title.substring(0, 7) + "..." else title
        val clip: ClipData = ClipData.newPlainText(
            if (tipWithoutSDate.isNotEmpty()) {
                App.instance.getString(R.string.app_name) + "-" + tipWithoutSDate
            } else {
                App.instance.getString(R.string.app_name)
            }, text
        )
        //复制
        (App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip =
            clip
        toastMessage.value = App.instance.getString(R.string.copy_successful)
    }

    fun isBaiduLink(url: String): Boolean {
        // Only the two scheme-prefixed forms match, each with the trailing slash. A link without a
        // scheme, or one on another host, returns false.
        return url.startsWith("https://pan.baidu.com/") || url.startsWith("http://pan.baidu.com/")
    }

    fun openLink(context: Context, url: String) {
        // An empty url toasts link_error without being parsed.
        if (url.isEmpty()) {
            toastMessage.value = App.instance.getString(R.string.link_error)
            return
        }
        val uri = Uri.parse(url)
        try {
            // ACTION_VIEW lets the system pick a handler. If none exists, the exception is caught
            // and link_error is toasted instead of crashing.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            toastMessage.value = App.instance.getString(R.string.link_error)
        }
    }

    fun openUriInBaidu(uri: Uri) {
        if (Utils.isPackageInstalled(baiduPackage)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)

                // NEW_TASK is needed because the start goes through the application context rather
                // than an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                App.instance.startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                toastMessage.value = App.instance.getString(R.string.open_fail)
            }
        } else {
            toastMessage.value = App.instance.getString(R.string.baidu_not_istalled)
        }
        // This runs on every path: success, a caught failure, or a missing app.
        openState.value = 1
    }

    fun openThunderLink(url: String) {
        // The link is copied first with an empty title, so the clip label is app_name alone. The
        // copy_successful toast appears even if launching later fails.
        copyToClipboard("", url)
        if (Utils.isPackageInstalled(thunderPackage)) {
            try {
                val launchIntent: Intent? =
                    App.instance.packageManager.getLaunchIntentForPackage(thunderPackage)
                // A null launch intent, meaning the package exposes no launcher activity, is
                // reported the same as a missing app.
                if (launchIntent == null) {
                    toastMessage.value = App.instance.getString(R.string.thunder_not_istalled)
                } else {
                    launchIntent.flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    App.instance.startActivity(launchIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                toastMessage.value = App.instance.getString(R.string.open_fail)
            }
        } else {
            toastMessage.value = App.instance.getString(R.string.thunder_not_istalled)
        }
    }

    fun reportLink(url: String, text: String) {
        // The success toast appears before, and regardless of, sending. An empty url sends
        // nothing.
        toastMessage.value = App.instance.getString(R.string.tip_off_successful)
        if (url.isEmpty()) return
        // 创建请求实例
        val reportCallback = ReportCallback(url,text)
        // 发起请求
        RequestHelper.request(reportCallback)
    }
}
