package d.a.b.update

import com.velnoza.app.http.Resource
import com.velnoza.yisou.bean.AppInfo

interface ApiService {

    /**
     * UpdateChecker sends -1 as black_list_version until a positive blacklist version has been
     * stored from an earlier response.
     */
    @q.c0.e("/yisou/api/mobile/app_info")
    fun fetchAppInfo(
        @q.c0.q_2("user_id") userId: String,
        @q.c0.q_2("app_channel") channel: String,
        @q.c0.q_2("app_version_code") versionCode: Int,
        @q.c0.q_2("black_list_version") blackListVersion: Int
    ): q.b<Resource<AppInfo>>

    @q.c0.l_2("/yisou/api/mobile/search")
    @q.c0.d_2
    fun search(
        @q.c0.b("cloud_id") cloudId: Int,
        @q.c0.b("text") text: String,
        @q.c0.b("type") type: Int,
        @q.c0.b("page") page: Int
    ): q.b<Resource<Boolean>>

    @q.c0.l_2("/yisou/api/mobile/tipoff")
    @q.c0.d_2
    fun tipoff(
        @q.c0.b("url") url: String,
        @q.c0.b("content") content: String
    ): q.b<Resource<Boolean>>

}
