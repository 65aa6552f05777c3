/*
 * Represents a section that can nest further sections and travels between components as a
 * Parcelable. writeToParcel emits a fixed sequence of values and CREATOR reads the same sequence
 * back, so both must change together. Optional fields and lists carry a presence flag or a count
 * ahead of their contents. Nested sections are written and read by recursing through the same
 * pair, so a tree of any depth flattens into one parcel.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RegularSection(override var sectionId: String?,
                          override var name: String?,
                          override var dataSource: DataSource? = null,
                          override var news: List<News> = emptyList(),
                          override var url: String = "",
                          override var contentType: String = "",
                          override var type: String = "",
                          var subSections: List<RegularSection>? = emptyList()) :
        Section(sectionId, name, news, url, contentType, type, dataSource) {

    /**
     * Mixes all eight constructor properties, with null counting as 0, so it covers more than the
     * four fields the base class hashes.
     */
    override fun hashCode(): Int {
        var result = sectionId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (dataSource?.hashCode() ?: 0)
        result = 31 * result + news.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + contentType.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (subSections?.hashCode() ?: 0)

        return result

    }

    /**
     * Lists only four fields under the base class label, so dataSource, type and nested sections
     * never show in the text.
     */
    override fun toString(): String {
        return "Section(sectionId=$sectionId, name=$name, news=$news, url=$url)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sectionId)
        parcel.writeString(name)
        // Optional values are preceded by a presence flag
        val dataSource = this.dataSource
        if(dataSource != null) {
            parcel.writeInt(1)
            parcel.writeString(dataSource.name)
        } else {
            parcel.writeInt(0)
        }
        // The count tells the reader how many entries follow; for two stories the parcel holds 2,
        // then both entries.
        parcel.writeInt(news.size)
        news.forEach {
            // Each story goes in as a Serializable, matching the cast on the read side.
            parcel.writeSerializable(it)
        }
        parcel.writeString(url)
        parcel.writeString(contentType)
        parcel.writeString(type)
        // Copied to a local so the null check smart-casts; a null list writes only the 0 flag.
        val subsections = subSections
        if(subsections != null) {
            parcel.writeInt(1)
            parcel.writeInt(subsections.size)
            subSections?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RegularSection> = object : Parcelable.Creator<RegularSection> {
            override fun createFromParcel(parcel: Parcel): RegularSection {
                val sectionId: String? = parcel.readString()
                val name: String? = parcel.readString()
                val dataSourceValid = parcel.readInt() != 0
                // Unknown enum names make valueOf throw.
                val dataSource = if(dataSourceValid) { DataSource.valueOf(parcel.readString()!!) } else null
                val newsSize = parcel.readInt()
                val news = ArrayList<News>(newsSize)
                // Runs newsSize times, so a count of 0 leaves the list empty.
                for(i in newsSize downTo 1) {
                    news.add(parcel.readSerializable() as News)
                }
                val url: String = parcel.readString()!!
                val contentType: String = parcel.readString()!!
                val type: String = parcel.readString()!!
                val hasSubSections = parcel.readInt() != 0
                // A 0 flag restores null instead of an empty list, keeping the written value's
                // nullability.
                val subSections = if(hasSubSections) {
                    val subSectionSize = parcel.readInt()
                    var subSectionList = ArrayList<RegularSection>(subSectionSize)
                    for(i in subSectionSize downTo 1) {
                        subSectionList.add(RegularSection.CREATOR.createFromParcel(parcel))
                    }
                    subSectionList
                } else null

                return RegularSection(
                        sectionId = sectionId,
                        dataSource = dataSource,
                        name = name,
                        news = news,
                        url = url,
                        contentType = contentType,
                        type = type,
                        subSections = subSections)
            }

            override fun newArray(size: Int): Array<RegularSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
