/*
 * Defines the header row of the more-options list, used through FlexibleAdapter. It keeps a title
 * and a first flag through SimpleItem, inflates more_options_header_item and binds through a
 * SectionHeaderViewHolder.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.annotation.SuppressLint
import android.view.View

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionHeaderViewHolder

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader

@SuppressLint("ParcelCreator")
class MoreOptionsHeaderListItem(title: String? = "", first: Boolean = false) : SimpleItem(title, first), IHeader<BaseSectionViewHolder> {

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BaseSectionViewHolder {
        // The true flag is passed into the shared SectionHeaderViewHolder for every header of this
        // kind.
        return SectionHeaderViewHolder(view, adapter, true)
    }

    override fun getLayoutRes(): Int {
        return R.layout.more_options_header_item
    }

    /**
     * Returning spanCount makes the header fill the whole grid row at any position.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }


}
