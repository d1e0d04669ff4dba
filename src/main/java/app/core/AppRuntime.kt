/*
 * Holds process-wide app settings, the install's persistent user id and the shared Retrofit
 * instance that the HTTP callbacks use. init must run first. It stores the Application and the app
 * values, then builds httpFactory, which reads userId and so needs app and appId already set.
 * Setting debugMode before init replaces the given host with a fixed debug server.
 */
package app.core

import android.app.Application
import android.content.Context
import app.http.CertPinningTrustManager
import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.random.Random

object AppRuntime {
    /**
     * Callbacks for launch results; AppBootCallback calls them on whatever thread delivers its
     * response.
     */
    interface UpdateListener {
        fun onNewVersion(version: AppVersion)
        fun onFeedbackReply(feedbackReply: FeedbackReply)
        fun onNewAnnounce(announce: Announce)
        fun onFailure(code: Int, msg: String)
    }
    lateinit var app: Application
    var appId = 0
    var appChannel = ""
    var appVersionCode = 0
    lateinit var host: String
    var colorPrimary = 0
    var colorPrimaryDark = 0
    var debugMode = false
    var feedbackReply: FeedbackReply? = null
    var latestVersion: AppVersion? = null
    lateinit var httpFactory: Retrofit
    /**
     * This alias of colorPrimary is read on each access, so it follows later changes.
     */
    val toolbarColor: Int get() = colorPrimary

    fun init(app: Application, appId: Int, appChannel: String, appVersionCode: Int, colorPrimary: Int, colorPrimaryDark: Int, host: String): String {
        this.app = app
        this.appId = appId
        this.appChannel = appChannel
        this.appVersionCode = appVersionCode
        this.host = host
        this.colorPrimary = colorPrimary
        this.colorPrimaryDark = colorPrimaryDark
        if (debugMode) this.host = "http://203.0.113.10:8010"
        httpFactory = createRetrofit(this.host, 15L)
        return userId
    }

    /**
     * The id is loaded lazily and then cached. The first read loads it from the velnoza_user
     * preferences or creates it, and it throws if app is not yet set. A new id is appId followed
     * by a dashless UUID, so appId 12 gives "12" plus 32 hex characters.
     */
    var userId = ""
        get() {
            if (field.isNotEmpty()) return field
            val preferences = app.getSharedPreferences(
                "velnoza_user", Context.MODE_PRIVATE
            )
            var id = preferences.getString("user_id", "") ?: ""
            if (id.isEmpty()) {
                val uuid = UUID.randomUUID().toString().replace("-", "")
                id = "$appId$uuid"
                preferences.edit().putString("user_id", id).apply()
            }
            field = id
            return field
        }

    /**
     * requestTimeout is in seconds and applies to connect, read and write alike. The user id and a
     * time-seeded Random are fixed into the interceptor when the client is built, so a later
     * change to userId does not reach this client.
     */
    fun createRetrofit(host: String, requestTimeout: Long): Retrofit {
        val userId = this.userId
        val random = Random(System.currentTimeMillis())
        val client = OkHttpClient.Builder()
            .readTimeout(requestTimeout, TimeUnit.SECONDS)
            .writeTimeout(requestTimeout, TimeUnit.SECONDS)
            .connectTimeout(requestTimeout, TimeUnit.SECONDS)
            .addInterceptor(CommonParamsInterceptor(userId, random))
            .sslSocketFactory(SSLContext.getInstance("TLS").also { tls ->
                // Trust only the certificate bundled in the app's assets
                app.assets.open("letsx3.cer").use { ins ->
                    val certificate = CertificateFactory.getInstance("X.509").generateCertificate(ins)
                    val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                    // Loading with a null stream creates an empty store, and that must happen
                    // before any entry can be set.
                    keyStore.load(null, null)
                    keyStore.setCertificateEntry("ca", certificate)
                    val manager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                        init(keyStore)
                    }
                    tls.init(null, manager.trustManagers, SecureRandom())
                }
            }.socketFactory, CertPinningTrustManager())
            .build()
        return Retrofit.Builder()
            .client(client)
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
