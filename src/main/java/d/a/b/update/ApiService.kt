/*
 * Declares the Retrofit endpoints of the backend. Each method only builds a Call, which the caller
 * must execute or enqueue, and the response body comes back wrapped in Resource. fetchAppInfo
 * sends its values as query parameters, while search and tipoff send form-encoded fields.
 */
package d.a.b.update

import com.velnoza.app.http.Resource
import com.velnoza.yisou.bean.AppInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("/yisou/api/mobile/app_info")
    fun fetchAppInfo(
        @Query("user_id") userId: String,
        @Query("app_channel") channel: String,
        @Query("app_version_code") versionCode: Int,
        @Query("black_list_version") blackListVersion: Int
    ): Call<Resource<AppInfo>>

    @POST("/yisou/api/mobile/search")
    @FormUrlEncoded
    fun search(
        @Field("cloud_id") cloudId: Int,
        @Field("text") text: String,
        @Field("type") type: Int,
        @Field("page") page: Int
    ): Call<Resource<Boolean>>

    @POST("/yisou/api/mobile/tipoff")
    @FormUrlEncoded
    fun tipoff(
        @Field("url") url: String,
        @Field("content") content: String
    ): Call<Resource<Boolean>>

}
