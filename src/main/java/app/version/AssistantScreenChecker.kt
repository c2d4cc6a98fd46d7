package app.version

import android.content.Context
import android.content.Intent
import util.Logger2

/**
 * Whether the card host on this device can take card subscriptions: a host that offers the card
 * request service (the UMS one or the assistant screen one, the two CardReqFacade.init can
 * choose) is one that supports them; an older host, or none, does not offer it.
 */
object AssistantScreenChecker {
    private const val TAG = "AssistantScreenChecker"

    private val CARD_REQ_SERVICES: List<Pair<String, String>> = listOf(
        "coloros.intent.action.ums.server.cardreq" to "com.oplus.pantanal.ums",
        "coloros.intent.action.assistantscreen.server.cardreq" to "com.coloros.assistantscreen"
    )

    @JvmStatic
    fun isSupportSubscribe(context: Context): Boolean {
        val packageManager = context.packageManager
        val supported = CARD_REQ_SERVICES.any { (action, packageName) ->
            runCatching {
                packageManager.queryIntentServices(Intent(action).setPackage(packageName), 0).isNotEmpty()
            }.onFailure {
                Logger2.error(TAG, "query $action error:${it.message}")
            }.getOrDefault(false)
        }
        Logger2.debug(TAG, "isSupportSubscribe=$supported")
        return supported
    }
}
