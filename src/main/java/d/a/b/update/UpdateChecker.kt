/*
 * Runs one remote app-info check at a time and applies its result. checkCloud sets the busy flag
 * and status 0, then hands a callback to HttpExecutor, which uses request to build the Retrofit
 * call and then calls onSuccess or onError. Success stores sources, hot searches, website URL and
 * blacklist version, and shows a toast. Both outcomes post status 1 and clear the flag so a new
 * check can start.
 */
package d.a.b.update

import android.content.Context
import app.http.HttpCallback
import app.http.HttpExecutor
import app.ui.AppHolder
import app.data.dao.SearchRepository
import app.prefs.ForbiddenPrefs
import app.prefs.UserId
import com.velnoza.app.http.Resource
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.AppInfo
import k.b.k.AppUtils
import androidx.lifecycle.MutableLiveData
import retrofit2.Call
import java.util.concurrent.atomic.AtomicBoolean

object UpdateChecker {

    val isChecking = AtomicBoolean(false)
    val checkStatus = MutableLiveData<Int>()

    fun checkCloud() {
        // A call made while a check is running returns at once without sending a request.
        if (isChecking.get()) return

        isChecking.set(true)
        // LiveData requires setValue on the main thread, so checkCloud must be called there.
        checkStatus.value = 0

        HttpExecutor.execute(object : HttpCallback<AppInfo> {

            // Created once per check, so request and onSuccess share the same preferences.
            val forbiddenPrefs = ForbiddenPrefs()

            // Sends the stored blacklist version, or -1 when none is saved, along with a fixed
            // app_version_code of 3100.
            override fun request(): Call<Resource<AppInfo>> {
                return AppHolder.app.retrofit().create(ApiService::class.java)
                    .fetchAppInfo(
                        UserId.getUuid(),
                        AppHolder.app.channel,
                        3100,
                        forbiddenPrefs.prefs.getInt("version", -1)
                    )
            }

            override fun onSuccess(info: AppInfo) {
                AppHolder.app.setSourceList(info.sourceList)

                SearchRepository.saveCloudSources(info.sourceList.cloudSource)
                SearchRepository.saveMagnetSources(info.sourceList.magnetSource)

                AppUtils.runOnMainThread {
                    if (info.sourceList.magnetSource.isEmpty() && info.sourceList.cloudSource.isEmpty()) {
                        AppUtils.toast(AppHolder.app, R.string.check_source_empty)
                    } else {
                        AppUtils.toast(AppHolder.app, R.string.check_cloud_succeed)
                    }
                }

                val website = info.website
                AppHolder.app.getSharedPreferences("website", Context.MODE_PRIVATE)
                    .edit()
                    .putString("website", website.webUrl)
                    .apply()
                AppHolder.app.setWebUrl(website.webUrl)

                SearchRepository.saveHotSearchList(info.hot.list)

                val blackList = info.blackList
                // Only a positive version is saved; any other reply keeps the previous value for
                // the next request.
                if (blackList.version > 0) {
                    forbiddenPrefs.prefs
                        .edit()
                        .putInt("version", blackList.version)
                        .apply()
                }

                checkStatus.postValue(1)
                isChecking.set(false)
            }

            override fun onError(code: Int, msg: String) {
                checkStatus.postValue(1)
                isChecking.set(false)
                AppUtils.runOnMainThread {
                    AppUtils.toast(AppHolder.app, R.string.check_cloud_error)
                }
            }
        })

    }

}
