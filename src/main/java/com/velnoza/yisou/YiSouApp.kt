/*
 * Starts the app process: onCreate reads the channel, sets up crash reporting and the runtime,
 * builds two HTTP clients, registers search providers and loads the stored website. It then
 * restores a cached update offer and announcement from preferences. It publishes each one only if
 * this build's version code, the skip flags and the current time allow it. Last, it starts a boot
 * request that reports back through UpdateCallback. The instance, reachable through the
 * companion's application field, also holds process-wide state. onCreate must run before any
 * lateinit member is read.
 */
package com.velnoza.yisou

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.room.Room
import app.core.AppBootCallback
import app.core.AppRuntime
import com.velnoza.app.announce.Announce
import app.announce.AnnounceStore
import app.http.HttpCallback
import app.http.HttpExecutor
import app.ui.AppHolder
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion
import app.version.AppVersionStore
import com.velnoza.yisou.bean.SourceList
import com.velnoza.yisou.bean.StartUp
import com.velnoza.yisou.pay.PayApi
import app.data.dao.CloudTableMigration
import app.data.dao.CloudToSourceMigration
import app.data.dao.FavoriteSplitMigration
import app.data.dao.FavoriteTableMigration
import app.data.dao.FavoriteTableMigrationV2
import app.data.dao.FavoriteTableMigrationV3
import app.data.dao.ForbiddenTableMigration
import app.data.dao.HistoryTableMigration
import app.data.dao.HistoryTableMigrationRetry
import app.data.dao.NoOpMigration
import app.data.dao.SearchErrorTableMigration
import app.data.dao.SearchErrorTableMigrationV2
import app.prefs.UserId
import com.velnoza.yisou.repository.YiSouDatabase
import d.a.b.search.SearchEngine
import app.source.api.SourceApiImpl
import search.provider.PanSouSearcher
import search.provider.RufengsoSearcher
import search.source.DefaultSource
import app.source.impl.SourceRepository
import d.a.b.update.UpdateChecker
import com.tencent.bugly.crashreport.CrashReport
import androidx.lifecycle.MutableLiveData
import kotlin.system.exitProcess
import retrofit2.Retrofit

class YiSouApp : Application() {

    var isAnnounceEnabled = false
    var isUpdateAvailable = false

    val announcements: MutableLiveData<Announce> =
        MutableLiveData()

    /**
     * The same LiveData as announcements: onCreate sets it directly and UpdateCallback posts to
     * it.
     */
    val announceLiveData get() = announcements

    /**
     * Opened on first access, not in onCreate. The migrations chain each version to the next from
     * 1 to 13, so a file at any of those versions upgrades step by step; Room refuses to open a
     * version it has no path from.
     */
    val database: YiSouDatabase by lazy {
        Room.databaseBuilder(
            AppHolder.app, YiSouDatabase::class.java, "yisou.db"
        ).addMigrations(
            HistoryTableMigration(1, 2),
            HistoryTableMigrationRetry(2, 3),
            CloudTableMigration(3, 4),
            FavoriteTableMigration(4, 5),
            FavoriteTableMigrationV2(5, 6),
            FavoriteTableMigrationV3(6, 7),
            SearchErrorTableMigration(7, 8),
            SearchErrorTableMigrationV2(8, 9),
            FavoriteSplitMigration(9, 10),
            CloudToSourceMigration(10, 11),
            ForbiddenTableMigration(11, 12),
            NoOpMigration(12, 13)
        ).build()
    }

    lateinit var channel: String

    override fun onCreate() {
        super.onCreate()

        // Set first so getInstance works for code that runs during the rest of startup.
        application = this
        val appInfo: ApplicationInfo = packageManager.getApplicationInfo(
            packageName, PackageManager.GET_META_DATA
        )
        // A missing CHANNEL entry gives an empty channel string.
        channel = appInfo.metaData.getString("CHANNEL")?:""
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false)
        AppRuntime.debugMode = false
        AppRuntime.init(
            app = AppHolder.app,
            appId = 1002,
            appChannel = channel,
            appVersionCode = 3100,
            colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary),
            colorPrimaryDark = ContextCompat.getColor(this, R.color.colorPrimaryDark),
            host = "https://app-api.example"
        )
        // A changed user id is stored and the client for the API host is rebuilt.
        val userId = UserId.getUuid()
        if (userId != AppRuntime.userId) {
            AppRuntime.userId = userId
            AppRuntime.app.getSharedPreferences("velnoza_user", MODE_PRIVATE).edit().putString("user_id", userId).apply()
            AppRuntime.httpFactory =
                AppRuntime.createRetrofit(AppRuntime.host, 15L)
        }
        // This is a second client with its own host and a 10-second timeout, separate from the API
        // client above.
        httpFactory = AppRuntime.createRetrofit("https://search-api.example/", 10L)
        // Search fetchers are keyed by number, with magnet search registered separately; redirects
        // and share checks are keyed by host, and two share hosts use the same checker.
        SearchEngine.registerFetcher(1, RufengsoSearcher::class.java)
        SearchEngine.registerFetcher(2, PanSouSearcher::class.java)
        SearchEngine.registerMagnetFetcher(3, SourceRepository::class.java)
        SearchEngine.registerRedirectResolver("www.rufengso.net", SourceApiImpl::class.java)
        SearchEngine.registerShareChecker("pan.baidu.com", DefaultSource::class.java)
        SearchEngine.registerShareChecker("yun.baidu.com", DefaultSource::class.java)
        // The website stored by an earlier config check, until this run's check replaces it.
        website = getSharedPreferences("website", MODE_PRIVATE).getString("website", null)
            ?: "https://www.app-site.example"
        UpdateChecker.checkCloud()
        // The magnet-pay price; on failure it stays as it is.
        HttpExecutor.execute(object : HttpCallback<StartUp> {
            override fun request() = retrofit().create(PayApi::class.java).startUp()

            override fun onSuccess(t: StartUp) {
                config = t.magnetPay
            }

            override fun onError(code: Int, msg: String) {
            }
        })
        val callback = UpdateCallback()
        // The cached update is offered when it is newer than this build and was not skipped.
        val versionStore = AppVersionStore(AppRuntime.app)
        // Each field falls back to zero, empty or false when nothing is cached, so a fresh install
        // builds an offer with appVersionCode 0.
        val appVersion = AppVersion(
            versionStore.prefs.getInt("version", 0),
            versionStore.prefs.getInt("app_version_code", 0),
            versionStore.prefs.getString("content", "") ?: "",
            versionStore.prefs.getBoolean("show_dialog", false),
            versionStore.prefs.getBoolean("force_update", false),
            versionStore.prefs.getBoolean("cancelable", false),
            versionStore.prefs.getString("web_url", "") ?: "",
            versionStore.prefs.getString("apk_url", "") ?: ""
        )
        // Compared with AppRuntime.appVersionCode, not the package's own version: at 3100, a
        // cached 3105 not marked skipped becomes latestVersion, while 3100 or a skipped entry
        // leaves it unset.
        if (AppRuntime.appVersionCode < appVersion.appVersionCode &&
            !versionStore.prefs.getBoolean("skip_this_update", false)
        ) {
            AppRuntime.latestVersion = appVersion
        }
        // The cached announcement is shown while it covers this build and the current time.
        val announceStore = AnnounceStore(AppRuntime.app)
        // The defaults give version 0 and a zero time window, so with nothing cached the checks
        // below reject it.
        val announce = Announce(
            announceStore.prefs.getInt("version", 0),
            announceStore.prefs.getString("content", "") ?: "",
            announceStore.prefs.getInt("from_app_version_code", 0),
            announceStore.prefs.getInt("to_app_version_code", 0),
            announceStore.prefs.getLong("from_time", 0L),
            announceStore.prefs.getLong("to_time", 0L),
            announceStore.prefs.getBoolean("cancelable", true)
        )
        if (!announceStore.prefs.getBoolean("do_not_show_again", false)) {
            var showAnnounce = false
            // Both ranges are inclusive: 3000 to 3100 covers build 3100, and a window whose toTime
            // equals now still shows; empty content never shows.
            if (announce.version > 0 && announce.fromAppVersionCode <= AppRuntime.appVersionCode &&
                announce.toAppVersionCode >= AppRuntime.appVersionCode
            ) {
                val now = System.currentTimeMillis()
                if (announce.fromTime <= now && announce.toTime >= now && announce.content.isNotEmpty()) {
                    showAnnounce = true
                }
            }
            if (showAnnounce) {
                // Assigned with setValue because onCreate runs on the main thread.
                AppHolder.app.announcements.value = announce
            }
        }
        // The boot request is handed the cached version and announcement, their stores and the
        // listener below.
        HttpExecutor.execute(AppBootCallback(appVersion, versionStore, callback, announce, announceStore))
    }

    /**
     * Only new announcements are acted on; the other events are received and dropped.
     */
    class UpdateCallback : AppRuntime.UpdateListener {

        override fun onNewVersion(version: AppVersion) {
        }

        override fun onFeedbackReply(feedbackReply: FeedbackReply) {
        }

        override fun onNewAnnounce(announce: Announce) {
            // postValue lets this run off the main thread; observers get the value later on the
            // main thread.
            AppHolder.app.announcements.postValue(announce)
        }

        override fun onFailure(code: Int, msg: String) {
        }

    }

    /**
     * Holds the search client built in onCreate; reading it earlier throws.
     */
    lateinit var httpFactory: Retrofit

    fun retrofit() = httpFactory

    fun database() = database

    lateinit var website: String

    val websiteUrl get() = website

    /**
     * Changes only the in-memory value; the preference read at startup is not written here, so a
     * restart goes back to it.
     */
    fun setWebUrl(url: String) {
        website = url
    }

    var isDebug = false

    fun setDeveloperMode(debug: Boolean) {
        isDebug = debug
    }

    /** Developer mode lifts the channel restriction on flagged results. */
    fun isUnrestricted() = isDebug

    /**
     * Starts empty and is replaced only through setSourceList.
     */
    var sourceList = SourceList(0, emptyList(), emptyList())
        private set

    fun setSourceList(list: SourceList) {
        sourceList = list
    }

    /** 磁力付费的价格（MagnetPayActivity 读取），启动时由 PayApi.startUp 下发；未下发时金额为 0 */
    var config = com.velnoza.yisou.bean.MagnetPay(0, "", 0.0)

    /**
     * Asks the package manager on every read, giving an empty string if the package has no version
     * name.
     */
    val versionName: String get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /**
     * These shown flags live only in memory, so each process start resets them to false.
     */
    private var replyShown = false

    fun feedbackReplyShown() = replyShown

    fun setFeedbackReplyShown(shown: Boolean) {
        replyShown = shown
    }

    private var versionShown = false

    fun latestVersionShown() = versionShown

    fun setLatestVersionShown(shown: Boolean) {
        versionShown = shown
    }

    /**
     * Ends the process at once with status 0, without finishing activities.
     */
    fun exitApp() {
        exitProcess(0)
    }

    companion object {

        /**
         * Assigned at the top of onCreate; getInstance called before that throws.
         */
        lateinit var application: YiSouApp

        @JvmStatic
        fun getInstance() = application
    }
}
