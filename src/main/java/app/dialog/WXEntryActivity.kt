/*
 * An activity that receives WeChat SDK requests and responses but ignores both, while its
 * companion keeps one appId for the whole process.
 */
package app.dialog

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {}

    companion object {
        /**
         * Reading this before rememberAppId has run throws UninitializedPropertyAccessException.
         */
        lateinit var appId: String

        /**
         * 记下微信支付订单的 appId
         */
        @JvmStatic
        fun rememberAppId(appId: String) {
            this.appId = appId
        }
    }
}
