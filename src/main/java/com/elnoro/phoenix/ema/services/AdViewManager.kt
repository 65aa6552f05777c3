/*
 * Creates, loads and caches banner ad views per section and position, so each slot asks for its ad
 * once. loadAd makes sure the section map exists, then builds a view only for a position not yet
 * present, attaches a listener and starts the request. The listener later sizes a loaded view or
 * stores null for a failed one. clearSection empties a section so its positions load again.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.util.SparseArray
import android.widget.RelativeLayout

import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.Correlator
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class AdViewManager {

    // Section name -> (ad position -> ad view)
    val adViews = HashMap<String, HashMap<Int, PublisherAdView?>>()

    private fun ensureSection(sectionName: String) {
        if (adViews[sectionName] == null) {
            adViews[sectionName] = HashMap()
        }
    }

    fun loadAd(
        currentSectionName: String,
        index: Int,
        context: Context,
        ads: Ads?,
        isTablet: Boolean,
        articleSectionMap: SparseArray<String>? = null,
        correlator: Correlator? = null
    ) {
        ensureSection(currentSectionName)
        // ensureSection just ran, so this return is not expected to fire; it only unwraps the
        // nullable lookup.
        val adViewsForSection = adViews[currentSectionName] ?: return

        if (!adViewsForSection.containsKey(index)) {
            val tabletAdUnit = ads?.admob?.tablet?.adUnitId
            val phoneAdUnit = ads?.admob?.phone?.adUnitId

            val adView = AdsUtils.createAdView(
                context,
                tabletAdUnit,
                phoneAdUnit,
                isTablet
            )
            adView.correlator = correlator

            val adRequest =
                AdsUtils.createAdRequestBuilder(
                    currentSectionName,
                    "sectfront"
                )
                    .build()
            // If mapping of stories to section names is provided, then we need to update the custom targeting
            val updatedAdRequest =
                articleSectionMap?.let {
                    // The story-to-section map is read one past the ad position, so index 2
                    // targets the entry at key 3; a missing key gives null for the pkg value.
                    AdsUtils.createAdRequestBuilder(
                        currentSectionName,
                        "sectfront"
                    )
                        .addCustomTargeting("pkg", articleSectionMap[index + 1])
                        .build()
                } ?: adRequest
            adView.adListener = createAdListener(
                context,
                adView,
                currentSectionName,
                index
            )
            adView.loadAd(updatedAdRequest)
            adViewsForSection[index] = adView
        }
    }

    fun clearSection(currentSectionName: String) {
        // Only the inner map is emptied and the section key stays, so failure callbacks arriving
        // later still write null into it.
        adViews[currentSectionName]?.clear()
    }

    private fun createAdListener(
        context: Context,
        view: PublisherAdView,
        sectionName: String,
        position: Int
    ): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                // Top and bottom margins come from the same dimension resource and fall back to 0
                // when resources are null.
                layoutParams.topMargin = (context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0)
                layoutParams.bottomMargin = (context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0)
                view.layoutParams = layoutParams
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adViews[sectionName]?.put(position, null)
            }

            override fun onAdOpened() {
                Apptentive.engage(context, "view_ad")
            }
        }
    }
}
