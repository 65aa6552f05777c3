package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.view.View

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionHeaderViewHolder

import eu.davidea.flexibleadapter.g.d_2
import eu.davidea.flexibleadapter.g.e_2

@SuppressLint("ParcelCreator")
class StickyHeaderItem(title: String? = "", first: Boolean = false):
        SimpleItem(title = title, first = first), e_2<BaseSectionViewHolder> {

    /**
     * The +1 keeps a header's hash apart from a plain SimpleItem with the same title.
     */
    override fun hashCode(): Int {
        return super.hashCode() + 1
    }

    /**
     * Passes true where SimpleItem leaves the holder's default.
     */
    override fun createViewHolder(view: View, adapter: eu.davidea.flexibleadapter.a_2<d_2<*>>): BaseSectionViewHolder {
        return SectionHeaderViewHolder(view, adapter, true)
    }

    override fun getLayoutRes(): Int {
        return R.layout.simple_sticky_item
    }
}
