/*
 * Declares the Retrofit endpoints the app calls for version checks, launch reporting and feedback,
 * each returning a Call whose body is wrapped in Resource. GET methods send their arguments as
 * query parameters and POST methods as form-encoded fields, and callers such as HttpExecutor
 * execute the returned Call.
 */
package app.http

import com.velnoza.app.CommonInfo
import com.velnoza.app.feedback.Feedback
import com.velnoza.app.http.Resource
import com.velnoza.app.update.AppVersion
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AppApi {

    /**
     * The leading slash makes Retrofit resolve each path against the host of the base URL,
     * dropping any path the base URL carries.
     */
    @GET("/api/mobile/app_version") fun getAppVersion(
        @Query("app_id") app_id: Int,
        @Query("app_channel") app_channel: String,
        @Query("app_version_code") app_version_code: Int
    ): Call<Resource<AppVersion>>

    @FormUrlEncoded @POST("/api/mobile/launch") fun launch(
        @Field("app_id") app_id: Int,
        @Field("user_id") user_id: String,
        @Field("brand") brand: String,
        @Field("model") model: String,
        @Field("app_channel") app_channel: String,
        @Field("app_version_code") app_version_code: Int,
        @Field("android_version_code") android_version_code: Int
    ): Call<Resource<CommonInfo>>

    @FormUrlEncoded @POST("/api/mobile/feedback") fun submitFeedback(
        @Field("app_id") app_id: Int,
        @Field("app_channel") app_channel: String,
        @Field("user_id") user_id: String,
        @Field("content") content: String,
        @Field("brand") brand: String,
        @Field("model") model: String,
        @Field("android_version_code") android_version_code: Int
    ): Call<Resource<Boolean>>

    @GET("/api/mobile/feedback") fun getFeedbacks(
        @Query("app_id") app_id: Int,
        @Query("user_id") user_id: String
    ): Call<Resource<List<Feedback>>>
}
