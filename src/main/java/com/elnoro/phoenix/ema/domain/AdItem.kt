/*
 * Describes one ad row of a FlexibleAdapter list. It names the ad_item layout, creates an
 * AdItemViewHolder for it and hands itself to that holder on bind. Because it is a data class, two
 * items with equal id, adsEnable, position and currentSectionName compare equal.
 */
package com.elnoro.phoenix.ema.domain

import android.view.View
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.AdItemViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.Serializable

/**
 * An ad row of a list: shows the ad loaded for currentSectionName at position.
 */
data class AdItem(val id: String, val adsEnable: Boolean?, val position: Int, val currentSectionName: String) :
        FlexibleSectionItem<BaseSectionViewHolder>(), Serializable {

    override fun getLayoutRes(): Int = R.layout.ad_item

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BaseSectionViewHolder =
            AdItemViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: BaseSectionViewHolder?, position: Int,
                                payloads: MutableList<Any>?) {
        // A null holder is skipped, and payloads are ignored.
        holder?.bind(this)
    }
}
