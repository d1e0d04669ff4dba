/*
 * Declares the pay server endpoints: two GET calls that create a WeChat or Alipay donation order
 * for an amount, and three form-encoded POST calls that report order outcomes back. The report
 * calls return Resource<Boolean>, which DonateViewModel drops because it sends them without
 * callbacks.
 */
package app.pay

import com.velnoza.app.http.Resource
import com.velnoza.app.pay.AliPayOrder
import com.velnoza.app.pay.WeChatPayOrder
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {

    /**
     * money goes into the query string as a Double, already rounded to two decimals by
     * submitDonation.
     */
    @GET("/api/pay/wechat_donate") fun wechatDonate(
        @Query("app_id") app_id: Int,
        @Query("user_id") user_id: String,
        @Query("money") money: Double
    ): Call<Resource<WeChatPayOrder>>

    @GET("/api/pay/ali_donate") fun aliDonate(
        @Query("app_id") app_id: Int,
        @Query("user_id") user_id: String,
        @Query("money") money: Double
    ): Call<Resource<AliPayOrder>>

    /**
     * code is 1 after a received order, or the failing error code with empty order_id and
     * prepay_id.
     */
    @FormUrlEncoded @POST("/api/pay/wechat_app_prepay_id") fun wechatPrepayId(
        @Field("app_id") app_id: Int,
        @Field("user_id") user_id: String,
        @Field("code") code: Int,
        @Field("order_id") order_id: String,
        @Field("prepay_id") prepay_id: String
    ): Call<Resource<Boolean>>

    @FormUrlEncoded @POST("/api/pay/ali_pay_result") fun aliPayResult(
        @Field("app_id") appId: Int,
        @Field("user_id") user_id: String,
        @Field("order_id") order_id: String,
        @Field("encrypt") encrypt: String,
        @Field("result_status_code") result_status_code: String,
        @Field("result_message") result_message: String
    ): Call<Resource<Boolean>>

    @FormUrlEncoded @POST("/api/pay/ali_encrypt_receive") fun aliEncryptReceive(
        @Field("app_id") appId: Int,
        @Field("user_id") user_id: String,
        @Field("code") code: Int,
        @Field("order_id") order_id: String,
        @Field("encrypt") encrypt: String
    ): Call<Resource<Boolean>>

}
