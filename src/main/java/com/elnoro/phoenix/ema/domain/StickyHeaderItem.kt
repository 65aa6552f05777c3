/*
 * Marks a titled item as a header for the flexible adapter, reusing SimpleItem's binding and
 * parceling but with its own layout and a view holder created with true as its third argument.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.view.View

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionHeaderViewHolder

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader

@SuppressLint("ParcelCreator")
class StickyHeaderItem(title: String? = "", first: Boolean = false):
        SimpleItem(title = title, first = first), IHeader<BaseSectionViewHolder> {

    override fun hashCode(): Int {
        // Adding 1 keeps its hash apart from a plain item with the same title.
        return super.hashCode() + 1
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BaseSectionViewHolder {
        return SectionHeaderViewHolder(view, adapter, true)
    }

    override fun getLayoutRes(): Int {
        return R.layout.simple_sticky_item
    }
}
