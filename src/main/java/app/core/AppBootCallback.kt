/*
 * Fetches launch info for this install and device, then reconciles it with locally stored state.
 * request() builds the call from AppRuntime values and Build fields, so AppRuntime.init must
 * already have set httpFactory. onSuccess compares the server's version and announce numbers with
 * the snapshots passed in, rewrites the matching preference store when they differ, and reports
 * news to the optional listener. onError only forwards to that listener.
 */
package app.core

import android.os.Build
import app.announce.AnnounceStore
import app.http.AppApi
import app.http.HttpCallback
import app.version.AppVersionStore
import com.velnoza.app.CommonInfo
import com.velnoza.app.announce.Announce
import com.velnoza.app.http.Resource
import com.velnoza.app.update.AppVersion
import retrofit2.Call

internal class AppBootCallback(
    val localVersion: AppVersion,
    val versionStore: AppVersionStore,
    val updateListener: AppRuntime.UpdateListener?,
    val localAnnounce: Announce,
    val announceStore: AnnounceStore
) : HttpCallback<CommonInfo> {
    override fun request(): Call<Resource<CommonInfo>> {
        return AppRuntime.httpFactory.create(AppApi::class.java)
            .launch(
                AppRuntime.appId,
                AppRuntime.userId,
                Build.BRAND,
                Build.MODEL,
                AppRuntime.appChannel,
                AppRuntime.appVersionCode,
                Build.VERSION.SDK_INT
            )
    }

    /**
     * There is no runOnUiThread here, so listeners run on the thread that calls onSuccess.
     */
    override fun onSuccess(info: CommonInfo) {
        if (AppRuntime.debugMode)
            log("acmeapps -> app boot $info")
        val appVersion = info.appVersion
        // Any mismatch, higher or lower, rewrites the store, because the numbers are compared for
        // equality, not order.
        if (appVersion.version != localVersion.version) {
            // Writing a new record also resets skip_this_update, so a choice to skip an earlier
            // version does not carry over.
            versionStore.prefs.edit()
                .putInt("version", appVersion.version)
                .putInt("app_version_code", appVersion.appVersionCode)
                .putString("content", appVersion.content)
                .putBoolean("show_dialog", appVersion.showDialog)
                .putBoolean("force_update", appVersion.forceUpdate)
                .putBoolean("cancelable", appVersion.cancelable)
                .putString("web_url", appVersion.webUrl)
                .putString("apk_url", appVersion.apkUrl)
                .putBoolean("skip_this_update", false)
                .apply()
            // This is read before the assignment below, so the listener hears of a newer build
            // only if AppRuntime held no version before. Example: installed code 20, server code
            // 21 and latestVersion null, so onNewVersion fires; a later differing response finds
            // latestVersion set and stays silent.
            val notify = AppRuntime.latestVersion == null
            AppRuntime.latestVersion = appVersion
            if (AppRuntime.appVersionCode < appVersion.appVersionCode && notify) {
                updateListener?.onNewVersion(appVersion)
            }
        }
        // The listener sees the reply before it is stored on AppRuntime.
        if (info.feedbackReply.replyCount > 0) {
            updateListener?.let { cb ->
                cb.onFeedbackReply(info.feedbackReply)
            }
            AppRuntime.feedbackReply = info.feedbackReply
        }
        val announce = info.announce
        // Each new announce resets do_not_show_again, and the listener is told without checking
        // the stored version-code or time range.
        if (announce.version != localAnnounce.version) {
            announceStore.prefs.edit()
                .putInt("version", announce.version)
                .putString("content", announce.content)
                .putInt("from_app_version_code", announce.fromAppVersionCode)
                .putInt("to_app_version_code", announce.toAppVersionCode)
                .putLong("from_time", announce.fromTime)
                .putLong("to_time", announce.toTime)
                .putBoolean("cancelable", announce.cancelable)
                .putBoolean("do_not_show_again", false)
                .apply()
            updateListener?.onNewAnnounce(announce)
        }
    }

    override fun onError(code: Int, msg: String) {
        updateListener?.onFailure(code, msg)
    }
}
