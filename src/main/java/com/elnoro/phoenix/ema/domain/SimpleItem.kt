/*
 * Defines a titled list item that the flexible adapter binds into a section header view holder and
 * that can be stored in a Parcel. Its identity rests on the concrete class and the title, while
 * first and newsType only travel through the parcel alongside it.
 */
package com.elnoro.phoenix.ema.domain

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionHeaderViewHolder

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

open class SimpleItem(var title: String?,
                 var first: Boolean = false,
                 var newsType: NewsType = NewsType.SIMPLE_STORY_CELL):
        FlexibleSectionItem<BaseSectionViewHolder>(), Parcelable {
    /**
     * Equality follows the class and title; first and newsType are ignored, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        // The javaClass check keeps a subclass from matching a plain item with the same title.
        return if(other is SimpleItem && other.javaClass == javaClass) other.title == title else false
    }

    override fun hashCode(): Int {
        // toString maps a null title to the text null, so it hashes like that literal title.
        return title.toString().hashCode() * 31
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: BaseSectionViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // A null holder is skipped, so nothing is bound.
        holder?.bind(this)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): BaseSectionViewHolder
            = SectionHeaderViewHolder(view = view, adapter = adapter)

    override fun getLayoutRes(): Int {
        return R.layout.simple_item
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if(first)1 else 0)
        parcel.writeString(newsType.name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SimpleItem> = object : Parcelable.Creator<SimpleItem> {
            override fun createFromParcel(parcel: Parcel): SimpleItem {
                // Named arguments are evaluated in written order, so reads follow the write order
                // of title, flag, then type name.
                return SimpleItem(title = parcel.readString(), first = parcel.readInt() != 0,
                        newsType = NewsType.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<SimpleItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
