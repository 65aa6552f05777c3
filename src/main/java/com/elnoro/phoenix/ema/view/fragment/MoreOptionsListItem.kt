/*
 * Defines an entry of the more-options list that carries a url and a type on top of SimpleItem's
 * title and first flag. FlexibleAdapter links each entry to its MoreOptionsHeaderListItem through
 * setHeader and getHeader, and the entry inflates more_options_item.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.annotation.SuppressLint

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder

import eu.davidea.flexibleadapter.items.ISectionable

@SuppressLint("ParcelCreator")
class MoreOptionsListItem(val url: String, title: String, val type: String, first: Boolean = false) :
        SimpleItem(title, first),
        ISectionable<BaseSectionViewHolder,
                MoreOptionsHeaderListItem> {

    /**
     * Returns null until setHeader is called, and the header reference is kept only in this item.
     */
    override fun getHeader(): MoreOptionsHeaderListItem? {
        return moreOptionsHeaderListItem
    }

    private var moreOptionsHeaderListItem: MoreOptionsHeaderListItem? = null

    override fun getLayoutRes(): Int {
        return R.layout.more_options_item
    }

    override fun setHeader(header: MoreOptionsHeaderListItem?) {
        this.moreOptionsHeaderListItem = header
    }


}
