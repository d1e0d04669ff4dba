/*
 * Retrofit service in which each method returns an unexecuted Call; the caller chooses execute or
 * enqueue and unwraps the Resource.
 */
package com.velnoza.yisou.pay

import com.velnoza.app.http.Resource
import com.velnoza.yisou.bean.StartUp
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 捐赠、磁力付费的下单接口与错误上报，走 YiSouApp 的搜索 API 客户端；下单返回交给支付宝的签名订单串
 */
interface PayApi {

    /** 启动设置：磁力付费的价格 */
    @GET("/yisou/api/mobile/startup")
    fun startUp(): Call<Resource<StartUp>>

    @POST("/yisou/api/mobile/donate")
    @FormUrlEncoded
    fun donate(@Field("money") money: Double): Call<Resource<String>>

    @POST("/yisou/api/mobile/magnet_pay")
    @FormUrlEncoded
    fun magnetPay(@Field("money") money: Double): Call<Resource<String>>

    @POST("/yisou/api/mobile/pay_error")
    @FormUrlEncoded
    fun reportError(@Field("code") code: String): Call<Resource<Boolean>>
}
