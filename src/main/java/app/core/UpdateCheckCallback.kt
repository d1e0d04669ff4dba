/*
 * Asks the server for the latest version of this app and channel, then passes each outcome through
 * runOnUiThread to one of three callbacks.
 */
package app.core

import app.http.AppApi
import app.http.HttpCallback
import com.velnoza.app.http.Resource
import com.velnoza.app.update.AppVersion
import retrofit2.Call

class UpdateCheckCallback(
    val onNewVersion: (AppVersion) -> Unit,
    val onNoUpdate: () -> Unit,
    val onFailure: (Int) -> Unit
) : HttpCallback<AppVersion> {
    override fun request(): Call<Resource<AppVersion>> {
        return AppRuntime.httpFactory
            .create(AppApi::class.java)
            .getAppVersion(AppRuntime.appId, AppRuntime.appChannel, AppRuntime.appVersionCode)
    }

    override fun onSuccess(version: AppVersion) {
        // Only a strictly higher server code counts as new, so an equal code reports no update.
        if (AppRuntime.appVersionCode < version.appVersionCode) {
            runOnUiThread {
                onNewVersion(version)
            }
        } else {
            runOnUiThread {
                onNoUpdate()
            }
        }
    }

    override fun onError(code: Int, msg: String) {
        runOnUiThread {
            // Code 100 counts as no update rather than a failure.
            if (code == 100) {
                onNoUpdate()
            } else {
                onFailure(code)
            }
        }
    }


}
