/*
 * Runs the detail screen's actions: it saves and removes cloud and magnet favorites through
 * SearchRepository, copies text to the clipboard, opens links in a browser, the Baidu netdisk app
 * or the rocketPackage app, and sends tip-off reports. Results reach the UI only through the
 * statusCode and messages LiveData, which the screen observes. WebSession and its WebView clients
 * report page errors, timeouts and intercepted netdisk links back here through the showOpenFailed
 * methods and openInNetdisk. Every update goes through LiveData.value, so each method must be
 * called on the main thread.
 */
package app.webview

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import app.ui.AppHolder
import app.data.dao.SearchRepository
import app.http.HttpExecutor
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.MagnetItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import k.b.k.AppUtils

internal class CloudViewModel: ViewModel(){
    private val netdiskPackage = "com.baidu.netdisk"
    private val rocketPackage = "com.velnoza.rocket"
    /**
     * Values set here: 0 when a netdisk link or URL is accepted, 1 after any open failure and
     * after every openInNetdisk call, and 2 when the rocketPackage app is missing.
     */
    private val statusCode = MutableLiveData<Int>()
    private val messages = MutableLiveData<String>()
    private val cloudFavoriteState = MutableLiveData<Boolean>()
    private val magnetFavoriteState = MutableLiveData<Boolean>()

    /**
     * Hands back the repository's LiveData as it is, so this ViewModel keeps no copy of the
     * favorite state.
     */
    fun observeCloudFavorite(item: CloudItem):LiveData<Boolean>{
        return SearchRepository.observeCloudItem(item)
    }

    fun observeMagnetFavorite(item: MagnetItem):LiveData<Boolean>{
        return SearchRepository.observeMagnetItem(item)
    }

    fun getStatusCode():LiveData<Int> = statusCode

    fun getMessages():LiveData<String> = messages

    fun addCloudFavorite(item: CloudItem){
        SearchRepository.saveCloudItem(item)
        cloudFavoriteState.value = true
        messages.value = AppHolder.app.getString(R.string.toast_favorite_successful)
    }

    fun removeCloudFavorite(item: CloudItem){
        SearchRepository.deleteCloudItem(item)
        cloudFavoriteState.value = false
        messages.value = AppHolder.app.getString(R.string.toast__remove_favorite_successful)
    }

    fun addMagnetFavorite(item: MagnetItem){
        SearchRepository.saveMagnetItem(item)
        magnetFavoriteState.value = true
        messages.value = AppHolder.app.getString(R.string.toast_favorite_successful)
    }

    fun removeMagnetFavorite(item: MagnetItem){
        SearchRepository.deleteMagnetItem(item)
        magnetFavoriteState.value = false
        messages.value = AppHolder.app.getString(R.string.toast__remove_favorite_successful)
    }

    fun copyToClipboard(title:String,text:String){
        // Titles longer than 7 characters are cut, so "ABCDEFGHIJ" becomes "ABCDEFG...". The clip
        // label is then the app name, a dash and that text. An empty title, which openMagnet
        // passes, labels the clip with the app name alone.
        val label = if (title.length>7) "${title.substring(0,7)}..." else title
        val clip = ClipData.newPlainText(if (label.isNotEmpty()) "${AppHolder.app.getString(R.string.app_name)}-$label" else AppHolder.app.getString(R.string.app_name), text)
        (AppHolder.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
        messages.value = AppHolder.app.getString(R.string.copy_successful)
    }

    /**
     * Starts the view intent from the caller's context rather than the application, so no new-task
     * flag is needed. An empty string, or a URL that no installed app can handle, ends in the
     * link_error message.
     */
    fun openUrl(context: Context, url:String){

        if(url.isEmpty()) {
            messages.value = AppHolder.app.getString(R.string.link_error)
            return
        }

        val uri = Uri.parse(url)
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            messages.value = AppHolder.app.getString(R.string.link_error)
        }
    }

    fun openMagnet(magnet:String){
        // The magnet is copied before any launch attempt, so the user still has it when the app is
        // missing or fails to open.
        copyToClipboard("", magnet)
        if (AppUtils.isAppInstalled(AppHolder.app, rocketPackage)){

            try {
                // Targets one explicit activity in rocketPackage, with the magnet as data. Any
                // exception, not only a missing activity, becomes open_fail.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName(rocketPackage,"$rocketPackage.newmagnet.NewMagnetActivity")
                intent.data = Uri.parse(magnet)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                AppHolder.app.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                messages.value = AppHolder.app.getString(R.string.open_fail)
            }

        }else{
            messages.value = AppHolder.app.getString(R.string.rocket_not_istalled)
            statusCode.value = 2
        }
    }

    /**
     * WebPageClient calls this when the hidden page navigates to a bdnetdisk link. statusCode ends
     * as 1 whichever branch runs.
     */
    fun openInNetdisk(uri: Uri){

        if (AppUtils.isAppInstalled(AppHolder.app, netdiskPackage)){
            try {
                val openUrlIntent = Intent(Intent.ACTION_VIEW, uri)
                // Started from the application context, so a new task is required
                openUrlIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                AppHolder.app.startActivity(openUrlIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                messages.value = AppHolder.app.getString(R.string.open_fail)
            }
        }else{
            messages.value = AppHolder.app.getString(R.string.baidu_not_istalled)
        }
        statusCode.value = 1
    }

    /**
     * The success toast is posted before anything is sent, even for an empty url. TipOffTask
     * ignores the server's reply, so no failure is ever shown.
     */
    fun reportTipOff(url:String,text:String){
        messages.value = AppHolder.app.getString(R.string.tip_off_successful)
        if (url.isEmpty()) return

        HttpExecutor.execute(TipOffTask(url, text))
    }

    fun showOpenFailedOnPageError(){
        // Same effect as showOpenFailed and showOpenFailedOnTimeout: status 1 plus open_fail.
        statusCode.value = 1
        messages.value = AppHolder.app.getString(R.string.open_fail)
    }

    fun showOpenFailedOnTimeout(){
        statusCode.value = 1
        messages.value = AppHolder.app.getString(R.string.open_fail)
    }

    /**
     * Only checks and never launches. It returns true and sets status 0 when the link is a Baidu
     * pan or yun URL and the netdisk app is installed. Otherwise it posts open_fail or
     * baidu_not_istalled, returns false and leaves statusCode unchanged.
     */
    fun openNetdiskLink(link:String):Boolean{

        if (!isBaiduUrl(link)) {
            messages.value = AppHolder.app.getString(R.string.open_fail)
            return false
        }
        return if (AppUtils.isAppInstalled(AppHolder.app, netdiskPackage)) {
            statusCode.value = 0
            true
        } else {
            messages.value = AppHolder.app.getString(R.string.baidu_not_istalled)
            false
        }
    }

    /**
     * Same checks and results as openNetdiskLink.
     */
    fun openNetdiskUrl(url:String):Boolean{

        if (!isBaiduUrl(url)) {
            messages.value = AppHolder.app.getString(R.string.open_fail)
            return false
        }
        return if (AppUtils.isAppInstalled(AppHolder.app, netdiskPackage)) {
            statusCode.value = 0
            true
        } else {
            messages.value = AppHolder.app.getString(R.string.baidu_not_istalled)
            false
        }
    }

    /**
     * ConsoleClient calls this when the page's click script finds no matching element.
     */
    fun showOpenFailed(){
        statusCode.value = 1
        messages.value = AppHolder.app.getString(R.string.open_fail)
    }

    fun isBaiduUrl(url:String):Boolean{
        return (url.contains("https://pan.baidu.com/") || url.contains("http://pan.baidu.com/") || url.contains("https://yun.baidu.com/") || url.contains("http://yun.baidu.com/"))
    }

}
