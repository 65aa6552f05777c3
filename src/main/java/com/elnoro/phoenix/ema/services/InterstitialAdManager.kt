/*
 * Holds one full-screen ad and shows it after a set number of viewed stories. loadInterstitial
 * creates and loads the ad only when ads are enabled and none is held. onStoryViewed reloads an ad
 * that is not loaded and counts views. clearAd drops the ad so the next loadInterstitial builds a
 * fresh one.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class InterstitialAdManager {

    /**
     * Views counted since the last show; clearAd does not reset it.
     */
    private var impressionCount = 0
    private var interstitialAd: PublisherInterstitialAd? = null

    fun loadInterstitial(
        ads: Ads?,
        context: Context,
        isBreakingNews: Boolean,
        sectionName: String,
        adListener: AdListener
    ) {
        if (ads?.enabled == true && interstitialAd == null) {
            interstitialAd =
                AdsUtils.interstitialAdFactory
                    .invoke(context, ads, isBreakingNews) as PublisherInterstitialAd
            interstitialAd?.loadAd(
                AdsUtils.createAdRequestBuilder(
                    sectionName,
                    "story"
                ).build()
            )
            interstitialAd?.adListener = adListener
        }
    }

    fun onStoryViewed(sectionName: String, impressionLimit: Int) {
        interstitialAd?.apply {
            if (!isLoaded) {
                // Only request a new ad if none is loaded, so a loaded ad is not thrown away
                val adRequest = AdsUtils.createAdRequestBuilder(
                    sectionName,
                    "story"
                ).build()
                loadAd(adRequest)
            }
        }

        // if impressionLimit is met, reset the count and display
        if (impressionCount >= impressionLimit) {
            AdsUtils.showInterstitialAd(interstitialAd)
            impressionCount = 0
        }
        // Otherwise, we increment the impression count
        else {
            impressionCount++
        }
    }

    fun clearAd() {
        interstitialAd = null
    }
}
