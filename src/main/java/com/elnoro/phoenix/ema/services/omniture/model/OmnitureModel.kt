/*
 * A mutable tree of configuration groups whose fields start as empty strings, false or zero. They
 * are set one by one before the model is written out.
 */
package com.elnoro.phoenix.ema.services.omniture.model

/**
 * The Adobe Mobile SDK configuration file (ADBMobileConfig.json), filled from the server config.
 */
class OmnitureModel {
    var marketingCloud = MarketingCloud()
    var audienceManager = AudienceManager()
    var acquisition = Acquisition()
    var analytics = Analytics()

    class MarketingCloud { var org: String = "" }

    class AudienceManager { var server: String = "" }

    class Acquisition { var appid: String = "" }

    class Analytics {
        var rsids: String = ""
        var server: String = ""
        var ssl: Boolean = false
        var timezone: String = ""
        var timezoneOffset: Int = 0
    }
}
