/*
 * Routes card-subscription capability queries to a remote card service through a lazily created
 * CardServiceProxy. init must run first: it picks one of two action and package pairs depending on
 * isUmsRunCardService and stores them in the proxy. A query made before init is answered through
 * onError with the NOT_INIT code. reqIfSupportSubscribe packs the card type into a Bundle and
 * turns ReqCallback results into SubscribeCallback calls.
 */
package app.cardreq

import android.content.Context
import android.os.Bundle
import app.platform.isUmsRunCardService
import util.Logger2

/**
 * @Description  : 卡片组件请求工具类
 */
public object CardReqFacade {
    /**
     * The proxy and its handler thread are created only when init or a query first touches it.
     */
    private val proxyLazy = lazy { CardServiceProxy() }
    private val proxy: CardServiceProxy by proxyLazy

    /**
     * 初始化卡片服务代理
     */
    public fun init(context: Context) {
        // 判断是否由UMS运行CardService
        if (isUmsRunCardService(context)) {
            Logger2.info("CardReqFacade", "init,ums run cardService")
            proxy.setup(context, "coloros.intent.action.ums.server.cardreq", "com.oplus.pantanal.ums")
        } else {
            Logger2.info("CardReqFacade", "init,astScreen run cardService")
            proxy.setup(context, "coloros.intent.action.assistantscreen.server.cardreq", "com.coloros.assistantscreen")
        }
    }

    /**
     * 查询指定类型卡片是否支持上架
     */
    public fun reqIfSupportSubscribe(cardType: Int, callback: SubscribeCallback, mainThread: Boolean) {
        Logger2.info("CardReqFacade", "reqIfSupportSubscribe,cardType:$cardType")
        val bundle = Bundle()
        bundle.putInt("type", cardType)
        proxy.sendMessage(
            CardSubscribeType.CARDS_SUBSCRIBE.ordinal,
            SubscribeType.SUPPORT_SUBSCRIBE.ordinal,
            bundle,
            object : ReqCallback(mainThread) {
                override fun onFail(errCode: Int, errString: String?) {
                    super.onFail(errCode, errString)
                    //错误原样回调，错误码见SubscribeStatus
                    callback.onError(errCode, errString)
                    Logger2.error("CardReqFacade", "reqIfSupportSubscribe onFail,cardType:$cardType," +
                            "errCode:$errCode,errString:$errString")
                }

                override fun onData(data: Any) {
                    // The reply value arrives as a generic object, so it is read as a Number and
                    // narrowed to Int before reaching the caller.
                    val result = (data as Number).toInt()
                    callback.onSuccess(result)
                    Logger2.debug("CardReqFacade", "reqIfSupportSubscribe onSuccess,cardType:$cardType,result:$result")
                }
            }
        )
    }
}
