package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.isTablet
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

object AdsUtils {

    /**
     * A banner for the tablet or the phone ad unit.
     */
    fun createAdView(context: Context, tabletAdUnit: String?, phoneAdUnit: String?, isTablet: Boolean): PublisherAdView =
            PublisherAdView(context).apply {
                adUnitId = (if (isTablet) tabletAdUnit else phoneAdUnit).orEmpty()
                setAdSizes(AdSize.BANNER)
            }

    /**
     * A request targeted at the section and the page type ("sectfront", "story").
     */
    fun createAdRequestBuilder(section: String, pageType: String): PublisherAdRequest.Builder =
            PublisherAdRequest.Builder()
                    .addCustomTargeting("section", section)
                    .addCustomTargeting("pagetype", pageType)

    /**
     * An interstitial for the device's ad unit; the Boolean is the caller's isBreakingNews.
     */
    val interstitialAdFactory: (Context, Ads, Boolean) -> Any = { context, ads, _ ->
        PublisherInterstitialAd(context).apply {
            adUnitId = (if (context.isTablet()) ads.admob?.tablet?.adUnitId else ads.admob?.phone?.adUnitId).orEmpty()
        }
    }

    fun showInterstitialAd(interstitialAd: PublisherInterstitialAd?) {
        if (interstitialAd?.isLoaded == true) interstitialAd.show()
    }
}
