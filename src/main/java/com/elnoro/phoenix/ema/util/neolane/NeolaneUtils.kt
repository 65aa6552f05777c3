package com.elnoro.phoenix.ema.util.neolane

import com.adobe.mobile.Analytics

/**
 * Reports a push notification opening to Adobe Campaign (Neolane).
 */
object NeolaneUtils {

    /**
     * @param ids the message id and the delivery id of the push
     */
    fun trackOpening(ids: Pair<String, String>) =
            Analytics.trackAction("Push Opened", mapOf<String, Any>("_mId" to ids.first, "_dId" to ids.second))
}
