/*
 * Binds an ad row by moving a ready PublisherAdView into the row's layout. The view is taken from
 * the injected AdViewManager, keyed by the item's section name and then indexed by the item's
 * position. If ads are off for the item or no view is found, the row collapses to GONE. The
 * selection style hooks do nothing.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.services.AdViewManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.koin.core.KoinComponent
import org.koin.core.inject

class AdItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<*>,
        stickyHeader: Boolean = false
): BaseSectionViewHolder(itemView, adapter, stickyHeader), KoinComponent {

    private val adViewManager: AdViewManager by inject()

    override fun bindContent(item: FlexibleSectionItem<*>, itemView: View, context: Context) {
        val adsLayout: RelativeLayout = itemView.findViewById(R.id.adsSectionItemLayout)
        item as AdItem
        // Only an exact true enables ads; false or null hides the layout.
        if (item.adsEnable == true) {
            // Two lookups: the section name selects a group of ad views, and the item position
            // selects one within it; a missing section leaves adView null.
            val adsViews = adViewManager.adViews[item.currentSectionName]
            var adView: PublisherAdView? = null
            adsViews?.let {
                adView = it[item.position]
            }
            if (adView != null) {
                // Empties the recycled row first, so an ad from an earlier bind is not left beside
                // the new one.
                adsLayout.removeAllViews()
                // A View can have only one parent, and addView throws if it already has one, so
                // the ad is detached from whichever row held it before.
                val parent = adView?.parent as ViewGroup?
                if (parent != null) {
                    parent.removeView(adView)
                }
                adsLayout.addView(adView)
                adsLayout.visibility = View.VISIBLE
            } else {
                adsLayout.visibility = View.GONE
            }
        } else {
            adsLayout.visibility = View.GONE
        }
    }

    override fun applyUnselectedStyle(itemView: View, context: Context) {
    }

    override fun applySelectedStyle(itemView: View, context: Context) {
    }
}
